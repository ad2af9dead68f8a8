/*
 * Returns the status, message and image map exactly as its constructor received them.
 */
package com.baidu.idl.facelive.api.entity;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

/**
 * Stand-in for the face-detection library's capture result; the image map is null unless OK.
 */
public class LivenessResult {
    private final FaceStatusNewEnum status;
    private final String message;
    private final HashMap<String, ImageInfo> srcImages;

    public LivenessResult(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> srcImages) {
        this.status = status;
        this.message = message;
        this.srcImages = srcImages;
    }

    public FaceStatusNewEnum getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Keyed "bestSrcSilenceImage_<id>_<quality>_<millis>".
     */
    public HashMap<String, ImageInfo> getSrcImages() {
        return srcImages;
    }
}
