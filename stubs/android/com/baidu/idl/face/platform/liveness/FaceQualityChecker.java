package com.baidu.idl.face.platform.liveness;

import android.graphics.Rect;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.FaceExtInfo;
import com.baidu.idl.main.facesdk.FaceInfo;

/**
 * Stand-in for the face-detection library's quality checker; a plain stand-in comparison with FaceConfig.
 */
public class FaceQualityChecker {
    // 首次检测时间，resetState 不清除
    private long startTime = 0;
    private long timeLimit;
    private float qualityScore = 0f;

    /**
     * Clears the last quality score. The timeout clock keeps running.
     */
    public void resetState() {
        qualityScore = 0f;
    }

    /**
     * True once more than the config's timeDetectModule has passed since the first detectStatus.
     */
    public boolean isTimeout() {
        return startTime != 0 && System.currentTimeMillis() - startTime > timeLimit;
    }

    public FaceStatusNewEnum detectStatus(Rect detectRect, FaceExtInfo[] faceExtInfos, FaceInfo[] faceInfos,
                                          FaceConfig config) {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        timeLimit = config.getTimeDetectModule();
        if (faceExtInfos == null || faceExtInfos.length == 0 || faceExtInfos[0] == null) {
            return FaceStatusNewEnum.DetectRemindCodeNoFaceDetected;
        }
        Rect faceRect = faceExtInfos[0].getFaceRect();
        if (detectRect != null && !detectRect.contains(faceRect)) {
            return FaceStatusNewEnum.DetectRemindCodeBeyondPreviewFrame;
        }
        if (Math.min(faceRect.width(), faceRect.height()) < config.getMinFaceSize()) {
            return FaceStatusNewEnum.DetectRemindCodeTooFar;
        }
        return checkQuality(faceExtInfos[0], config, detectRect);
    }

    /**
     * Brightness, then blur. On OK the quality score (0..1) is kept for getQualityScore.
     */
    public FaceStatusNewEnum checkQuality(FaceExtInfo faceExtInfo, FaceConfig config, Rect detectRect) {
        float illum = faceExtInfo.getIllum();
        if (illum < config.getBrightnessValue()) {
            return FaceStatusNewEnum.DetectRemindCodePoorIllumination;
        }
        if (illum > config.getBrightnessMaxValue()) {
            return FaceStatusNewEnum.DetectRemindCodeTooBright;
        }
        if (faceExtInfo.getBluriness() > config.getBlurnessValue()) {
            return FaceStatusNewEnum.DetectRemindCodeImageBlured;
        }
        // 清晰度与亮度居中程度各占一半
        float sharpness = 1f - faceExtInfo.getBluriness();
        float lightness = 1f - Math.abs(illum - 128f) / 128f;
        qualityScore = Math.max(0f, Math.min(1f, (sharpness + lightness) / 2f));
        return FaceStatusNewEnum.OK;
    }

    public float getQualityScore() {
        return qualityScore;
    }
}
