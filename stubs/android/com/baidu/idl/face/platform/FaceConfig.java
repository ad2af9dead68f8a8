package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the face-detection library's settings: a plain settings object.
 */
public class FaceConfig {
    // 动作活体列表，空表示不做动作
    private List<LivenessTypeEnum> livenessTypeList = new ArrayList<LivenessTypeEnum>();
    // 缓存图像个数
    private int cacheImageNum = 3;
    // 检测超时（毫秒）
    private long timeDetectModule = 15000;
    // 单个动作超时（毫秒）
    private long timeLivenessCourse = 10000;
    // 抠图尺寸
    private int cropWidth = 480;
    private int cropHeight = 640;
    private boolean isOpenBackCamera = false;
    // 0 不镜像，1 镜像
    private int isMirror = 0;
    private boolean isSaveEventLogs = false;
    private boolean isSound = true;
    // 模糊度上限 0..1
    private float blurnessValue = 0.7f;
    // 亮度下限、上限（灰度 0..255）
    private float brightnessValue = 40f;
    private float brightnessMaxValue = 220f;
    // 最小人脸（像素）
    private int minFaceSize = 120;
    // 活体分阈值 0..1
    private float liveScoreThreshold = 0.3f;

    public List<LivenessTypeEnum> getLivenessTypeList() {
        return livenessTypeList;
    }

    public void setLivenessTypeList(List<LivenessTypeEnum> livenessTypeList) {
        this.livenessTypeList = livenessTypeList;
    }

    public int getCacheImageNum() {
        return cacheImageNum;
    }

    public long getTimeDetectModule() {
        return timeDetectModule;
    }

    public void setTimeDetectModule(long timeDetectModule) {
        this.timeDetectModule = timeDetectModule;
    }

    public long getTimeLivenessCourse() {
        return timeLivenessCourse;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public boolean isOpenBackCamera() {
        return isOpenBackCamera;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public boolean isSaveEventLogs() {
        return isSaveEventLogs;
    }

    public boolean isSound() {
        return isSound;
    }

    public float getBlurnessValue() {
        return blurnessValue;
    }

    public void setBlurnessValue(float blurnessValue) {
        this.blurnessValue = blurnessValue;
    }

    public float getBrightnessValue() {
        return brightnessValue;
    }

    public void setBrightnessValue(float brightnessValue) {
        this.brightnessValue = brightnessValue;
    }

    public float getBrightnessMaxValue() {
        return brightnessMaxValue;
    }

    public void setBrightnessMaxValue(float brightnessMaxValue) {
        this.brightnessMaxValue = brightnessMaxValue;
    }

    public int getMinFaceSize() {
        return minFaceSize;
    }

    public void setMinFaceSize(int minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    public float getLiveScoreThreshold() {
        return liveScoreThreshold;
    }

    public void setLiveScoreThreshold(float liveScoreThreshold) {
        this.liveScoreThreshold = liveScoreThreshold;
    }
}
