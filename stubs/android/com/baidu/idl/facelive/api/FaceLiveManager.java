package com.baidu.idl.facelive.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.facelive.api.callback.LivenessCallback;

/**
 * Stand-in for the face-detection library's entry point; it has no licence, so init always refuses.
 */
public class FaceLiveManager {
    // 授权失败
    public static final int ERROR_LICENSE = -1;

    private static FaceLiveManager instance;

    private LivenessCallback livenessCallback;

    public static synchronized FaceLiveManager getInstance() {
        if (instance == null) {
            instance = new FaceLiveManager();
        }
        return instance;
    }

    /**
     * The config shared with FaceSDKManager.
     */
    public FaceConfig getFaceConfig() {
        return FaceSDKManager.getInstance().getFaceConfig();
    }

    /**
     * Always answers initFailure: no licence can be checked here.
     */
    public void init(Context context, String licenseId, IInitCallback callback) {
        if (callback != null) {
            callback.initFailure(ERROR_LICENSE, "授权失败：人脸库许可无效");
        }
    }

    /**
     * Keeps the callback for FaceLivenessActivity and starts it.
     */
    public void startFaceLiveness(Activity activity, LivenessCallback callback) {
        this.livenessCallback = callback;
        FaceSDKManager.getInstance().resetTrack();
        activity.startActivity(new Intent(activity, FaceLivenessActivity.class));
    }

    public LivenessCallback getLivenessCallback() {
        return livenessCallback;
    }
}
