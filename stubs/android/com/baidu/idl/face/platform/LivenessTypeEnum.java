package com.baidu.idl.face.platform;

/**
 * Stand-in for the face-detection library's liveness actions.
 */
public enum LivenessTypeEnum {
    Eye,
    Mouth,
    HeadUp,
    HeadDown,
    HeadLeft,
    HeadRight,
    HeadShake,
    HeadUpDown
}
