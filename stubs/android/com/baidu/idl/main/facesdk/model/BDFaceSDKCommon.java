/*
 * Declares one image type and eight action kinds.
 */
package com.baidu.idl.main.facesdk.model;

/**
 * Stand-in for the face-detection library's shared enums.
 */
public class BDFaceSDKCommon {

    public enum BDFaceImageType {
        BDFACE_IMAGE_TYPE_YUV_NV21
    }

    public enum BDFaceActionLiveType {
        BDFACE_ACTION_LIVE_BLINK,
        BDFACE_ACTION_LIVE_OPEN_MOUTH,
        BDFACE_ACTION_LIVE_NOD,
        BDFACE_ACTION_LIVE_LOOK_UP,
        BDFACE_ACTION_LIVE_TURN_LEFT,
        BDFACE_ACTION_LIVE_TURN_RIGHT,
        BDFACE_ACTION_LIVE_SHAKE_HEAD,
        BDFACE_ACTION_LIVE_UP_DOWN
    }
}
