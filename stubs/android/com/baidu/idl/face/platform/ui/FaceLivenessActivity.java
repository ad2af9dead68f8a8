package com.baidu.idl.face.platform.ui;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.ILivenessStrategyCallback;
import com.baidu.idl.face.platform.ILivenessViewCallback;
import com.baidu.idl.face.platform.liveness.FaceLivenessStrategy;
import com.baidu.idl.face.platform.model.FaceExtInfo;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.utils.EventTrackUtils;
import com.baidu.idl.facelive.api.FaceLiveManager;
import com.baidu.idl.facelive.api.callback.LivenessCallback;
import com.baidu.idl.facelive.api.entity.LivenessResult;

import java.util.HashMap;

/**
 * Stand-in for the face-detection library's liveness screen: camera preview, tips, frames to the strategy.
 */
public class FaceLivenessActivity extends BaseRecordActivity implements ILivenessStrategyCallback,
        ILivenessViewCallback, Camera.PreviewCallback {
    private TextureView mTextureView;
    private TextView mTipsView;
    private FaceConfig mFaceConfig;
    private FaceLivenessStrategy mStrategy;
    // 回调只应答一次
    private boolean mAnswered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFaceConfig = FaceLiveManager.getInstance().getFaceConfig();
        FrameLayout root = new FrameLayout(this);
        mTextureView = new TextureView(this);
        root.addView(mTextureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mTipsView = new TextView(this);
        mTipsView.setTextSize(20);
        root.addView(mTipsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPreview(mTextureView);
        if (mCamera == null) {
            mTipsView.setText("无法打开摄像头");
            return;
        }
        if (mStrategy == null) {
            // 检测范围：转正后的整幅图像，转向与策略中一致
            int rotation = mFaceConfig.isOpenBackCamera() ? 180 - mPreviewDegree : 360 - mPreviewDegree;
            Rect detectRect = rotation % 180 == 0 ? new Rect(0, 0, mPreviewWidth, mPreviewHight)
                    : new Rect(0, 0, mPreviewHight, mPreviewWidth);
            mStrategy = new FaceLivenessStrategy(this);
            mStrategy.setConfig(mFaceConfig);
            mStrategy.setViewCallback(this);
            mStrategy.setPreviewDegree(mPreviewDegree);
            mStrategy.setLiveScoreThreshold(mFaceConfig.getLiveScoreThreshold());
            mStrategy.setLivenessStrategySoundEnable(mFaceConfig.isSound());
            mStrategy.setLivenessStrategyConfig(mFaceConfig.getLivenessTypeList(),
                    new Rect(0, 0, mPreviewWidth, mPreviewHight), detectRect, this);
        }
        mCamera.setPreviewCallback(this);
    }

    @Override
    protected void onPause() {
        // 录像器锁着相机，先释放录像器再释放相机
        releaseMediaRecorder();
        stopPreview();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (!mAnswered) {
            mAnswered = true;
            LivenessCallback callback = FaceLiveManager.getInstance().getLivenessCallback();
            if (callback != null) {
                callback.onLivenessCancle();
            }
        }
        finish();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mStrategy != null) {
            mStrategy.livenessStrategy(data);
        }
    }

    /**
     * OK and the two timeouts end the capture; any other status is a tip.
     */
    @Override
    public void onCollectCompletion(FaceStatusNewEnum status, String message,
                                    HashMap<String, ImageInfo> base64ImageCropMap,
                                    HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        if (mAnswered) {
            return;
        }
        if (status == FaceStatusNewEnum.OK) {
            // 策略重置时会清空图像表，交出副本
            answer(new LivenessResult(status, status.getTitle(), new HashMap<String, ImageInfo>(base64ImageSrcMap)));
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout
                || status == FaceStatusNewEnum.FaceLivenessActionCodeTimeout) {
            answer(new LivenessResult(status, status.getTitle(), null));
        } else {
            String tips = EventTrackUtils.getActionName(status);
            if (TextUtils.isEmpty(tips)) {
                tips = TextUtils.isEmpty(message) ? status.getTitle() : message;
            }
            mTipsView.setText(tips);
        }
    }

    private void answer(LivenessResult result) {
        mAnswered = true;
        LivenessCallback callback = FaceLiveManager.getInstance().getLivenessCallback();
        if (callback != null) {
            callback.onLivenessResult(result);
        }
        finish();
    }

    @Override
    public void setFaceInfo(FaceExtInfo faceExtInfo) {
    }

    @Override
    public void viewReset() {
    }
}
