package com.baidu.idl.face.platform;

/**
 * Stand-in for the face-detection library's capture statuses, each with a short tip.
 */
public enum FaceStatusNewEnum {
    OK("采集成功"),
    DetectRemindCodeNoFaceDetected("未检测到人脸"),
    DetectRemindCodeBeyondPreviewFrame("请把脸移入取景框"),
    DetectRemindCodeTooFar("请靠近一点"),
    DetectRemindCodePoorIllumination("光线再亮些"),
    DetectRemindCodeTooBright("光线太强"),
    DetectRemindCodeImageBlured("请保持不动"),
    DetectRemindCodeTimeout("检测超时"),
    FaceLivenessActionCodeTimeout("动作超时"),
    FaceLivenessActionTypeLiveEye("眨眨眼"),
    FaceLivenessActionTypeLiveMouth("张张嘴"),
    FaceLivenessActionTypeLiveYawLeft("向左转头"),
    FaceLivenessActionTypeLiveYawRight("向右转头"),
    FaceLivenessActionTypeLivePitchUp("向上抬头"),
    FaceLivenessActionTypeLivePitchDown("向下低头"),
    FaceLivenessActionTypeLiveYaw("摇摇头"),
    FaceLivenessActionTypeLivePitch("点点头");

    private final String title;

    FaceStatusNewEnum(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
