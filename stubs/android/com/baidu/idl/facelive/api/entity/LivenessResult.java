package com.baidu.idl.facelive.api.entity;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

/**
 * Stand-in for the face-detection library's capture result; the image maps are null unless OK.
 */
public class LivenessResult {
    private final FaceStatusNewEnum status;
    private final String message;
    private final HashMap<String, ImageInfo> cropImages;
    private final HashMap<String, ImageInfo> srcImages;

    public LivenessResult(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> cropImages,
                          HashMap<String, ImageInfo> srcImages) {
        this.status = status;
        this.message = message;
        this.cropImages = cropImages;
        this.srcImages = srcImages;
    }

    public FaceStatusNewEnum getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public HashMap<String, ImageInfo> getCropImages() {
        return cropImages;
    }

    /**
     * Keyed "bestSrcSilenceImage_<id>_<quality>_<millis>"; the crop map's keys start "bestCropSilenceImage_".
     */
    public HashMap<String, ImageInfo> getSrcImages() {
        return srcImages;
    }
}
