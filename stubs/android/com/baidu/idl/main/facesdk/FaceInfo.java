package com.baidu.idl.main.facesdk;

/**
 * Stand-in for the face-detection library's face; its values come from a plain stand-in computation.
 */
public class FaceInfo {
    public final int faceID;
    // 人脸框
    public final int left;
    public final int top;
    public final int width;
    public final int height;
    // 关键点：框的四个角 x,y
    public final float[] landmarks;
    // 模糊度 0..1，越大越模糊
    public final float bluriness;
    // 亮度：框内平均灰度
    public final float illum;
    // 活体分 0..1
    public final float liveScore;

    public FaceInfo(int faceID, int left, int top, int width, int height, float[] landmarks,
                    float bluriness, float illum, float liveScore) {
        this.faceID = faceID;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.landmarks = landmarks;
        this.bluriness = bluriness;
        this.illum = illum;
        this.liveScore = liveScore;
    }
}
