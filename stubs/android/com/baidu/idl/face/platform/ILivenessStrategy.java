package com.baidu.idl.face.platform;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.baidu.idl.face.platform.listener.ISecurityCallback;

import java.util.List;

/**
 * Stand-in for the face-detection library's liveness strategy interface.
 */
public interface ILivenessStrategy {

    void livenessStrategy(byte[] bytes);

    void livenessStrategy(Bitmap bitmap);

    void reset();

    void setIsFrameExtraction(boolean isFrameExtraction);

    void setLiveScoreThreshold(float threshold);

    void setLivenessStrategyConfig(List<LivenessTypeEnum> list, Rect previewRect, Rect detectRect,
                                   ILivenessStrategyCallback callback);

    void setLivenessStrategySoundEnable(boolean enable);

    void setPreviewDegree(int previewDegree);

    void setISecurityCallback(ISecurityCallback callback);
}
