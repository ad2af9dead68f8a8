package com.baidu.idl.face.platform.model;

import com.baidu.idl.face.platform.FaceStatusNewEnum;

/**
 * Stand-in for the face-detection library's result of one frame.
 */
public class FaceDetectResult {
    private FaceStatusNewEnum status;
    private FaceExtInfo[] faceExtInfos;
    private long timestamp;

    public FaceStatusNewEnum getStatus() {
        return status;
    }

    public void setStatus(FaceStatusNewEnum status) {
        this.status = status;
    }

    public FaceExtInfo[] getFaceExtInfos() {
        return faceExtInfos;
    }

    public void setFaceExtInfos(FaceExtInfo[] faceExtInfos) {
        this.faceExtInfos = faceExtInfos;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
