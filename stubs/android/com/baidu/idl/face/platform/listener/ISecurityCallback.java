package com.baidu.idl.face.platform.listener;

import com.baidu.idl.main.facesdk.FaceInfo;

/**
 * Stand-in for the face-detection library's security listener.
 */
public interface ISecurityCallback {

    void getFaceInfoForSecurity(FaceInfo[] faceInfos);
}
