package com.chinaums.face.sdk.manager;

import android.app.Activity;
import android.content.Context;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.facelive.api.FaceLiveManager;
import com.baidu.idl.facelive.api.callback.LivenessCallback;
import com.baidu.idl.facelive.api.entity.LivenessResult;
import com.chinaums.face.sdk.callback.ResultCallback;
import com.chinaums.face.sdk.config.Common;
import com.chinaums.face.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Bridges the SDK to the face-detection library: its config, its licence check and its liveness
 * capture.
 */
public class UmsFaceSDKManager {
    private final String TAG = "UmsFaceSDKManager";

    private static class HolderClass {
        private static final UmsFaceSDKManager instance = new UmsFaceSDKManager();
    }

    public static UmsFaceSDKManager getInstance() {
        return HolderClass.instance;
    }

    /**
     * Puts the random actions and the quality level into the library's config, then runs the
     * licence check: "0000" on success, "9999" with the library's reason on failure. The callback
     * may be null.
     */
    public void init(Context context, final ResultCallback callback) {
        // Actions and level come from Common on each init; later changes apply only at the next
        // init.
        FaceConfig config = FaceLiveManager.getInstance().getFaceConfig();
        // Drawn afresh on every init, so the actions and their order can differ between runs.
        config.setLivenessTypeList(randomActions(Common.faceLiveRandomCount));
        setQuality(config, Common.faceLiveLevel);
        LogUtil.d(TAG, "init actions:" + config.getLivenessTypeList() + " level:" + Common.faceLiveLevel);

        FaceLiveManager.getInstance().init(context, Common.faceLicenseId, new IInitCallback() {
            @Override
            public void initSuccess() {
                LogUtil.d(TAG, "face license init success");
                if (callback != null) {
                    callback.onResult("0000", "初始化成功");
                }
            }

            @Override
            public void initFailure(int errCode, String errMsg) {
                LogUtil.e(TAG, "face license init failure errCode:" + errCode + " errMsg:" + errMsg);
                if (callback != null) {
                    callback.onResult("9999", errMsg);
                }
            }
        });
    }

    public void startFaceLiveness(Activity activity, LivenessCallback callback) {
        FaceLiveManager.getInstance().startFaceLiveness(activity, callback);
    }

    /**
     * Base64 JPEG of the source image with the highest quality, the third "_" part of its key
     * (for example "bestSrcSilenceImage_2_0.91_1700000000000"); null when there is none.
     */
    public String getImageData(LivenessResult result) {
        // No result or no source images gives null, as does a map with no usable key.
        if (result == null || result.getSrcImages() == null) {
            return null;
        }
        String image = null;
        // Starting at -1 lets the first valid image win. A tie keeps the first met, in the map's
        // iteration order.
        float bestQuality = -1f;
        for (Map.Entry<String, ImageInfo> entry : result.getSrcImages().entrySet()) {
            // The example key splits into four parts, and parts[2] is "0.91".
            String[] parts = entry.getKey().split("_");
            if (parts.length < 3 || entry.getValue() == null) {
                continue;
            }
            float quality;
            try {
                quality = Float.parseFloat(parts[2]);
            } catch (NumberFormatException e) {
                continue;
            }
            if (quality > bestQuality) {
                bestQuality = quality;
                image = entry.getValue().getBase64();
            }
        }
        return image;
    }

    /**
     * count distinct actions in random order; fewer when count is larger than the action list.
     */
    private List<LivenessTypeEnum> randomActions(int count) {
        List<LivenessTypeEnum> actions = new ArrayList<LivenessTypeEnum>(Arrays.asList(LivenessTypeEnum.values()));
        Collections.shuffle(actions);
        // Copied because subList is a view of the shuffled list. A count above the list size gives
        // all actions; 0 or below gives none.
        return new ArrayList<LivenessTypeEnum>(actions.subList(0, Math.max(0, Math.min(count, actions.size()))));
    }

    /**
     * HARD is stricter and LOW looser than NORMAL; any other level is taken as NORMAL.
     */
    private void setQuality(FaceConfig config, String level) {
        // Constant on the left, so a null level falls through to NORMAL.
        if (Common.Level.HARD.equals(level)) {
            config.setBlurnessValue(0.5f);
            config.setBrightnessValue(80f);
            config.setBrightnessMaxValue(200f);
            config.setMinFaceSize(150);
            config.setLiveScoreThreshold(0.5f);
        } else if (Common.Level.LOW.equals(level)) {
            config.setBlurnessValue(0.8f);
            config.setBrightnessValue(30f);
            config.setBrightnessMaxValue(240f);
            config.setMinFaceSize(100);
            config.setLiveScoreThreshold(0.2f);
        } else {
            config.setBlurnessValue(0.7f);
            config.setBrightnessValue(40f);
            config.setBrightnessMaxValue(220f);
            config.setMinFaceSize(120);
            config.setLiveScoreThreshold(0.3f);
        }
    }
}
