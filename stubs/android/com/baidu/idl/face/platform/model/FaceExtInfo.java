package com.baidu.idl.face.platform.model;

import android.graphics.Rect;

import com.baidu.idl.main.facesdk.FaceInfo;

/**
 * Stand-in for the face-detection library's face wrapper.
 */
public class FaceExtInfo {
    private final FaceInfo faceInfo;

    public FaceExtInfo(FaceInfo faceInfo) {
        this.faceInfo = faceInfo;
    }

    public int getFaceId() {
        return faceInfo.faceID;
    }

    public float[] getmLandmarks() {
        return faceInfo.landmarks;
    }

    public Rect getFaceRect() {
        return new Rect(faceInfo.left, faceInfo.top, faceInfo.left + faceInfo.width,
                faceInfo.top + faceInfo.height);
    }

    public float getBluriness() {
        return faceInfo.bluriness;
    }

    public float getIllum() {
        return faceInfo.illum;
    }

    public float getLiveScore() {
        return faceInfo.liveScore;
    }
}
