package com.baidu.idl.face.platform;

import com.baidu.idl.face.platform.model.FaceExtInfo;

/**
 * Stand-in for the face-detection library's view callback.
 */
public interface ILivenessViewCallback {

    void setFaceInfo(FaceExtInfo faceExtInfo);

    void viewReset();
}
