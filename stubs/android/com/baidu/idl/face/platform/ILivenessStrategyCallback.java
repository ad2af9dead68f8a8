package com.baidu.idl.face.platform;

import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

/**
 * Stand-in for the face-detection library's capture callback. The maps are null except on OK.
 */
public interface ILivenessStrategyCallback {

    void onCollectCompletion(FaceStatusNewEnum status, String message,
                             HashMap<String, ImageInfo> base64ImageCropMap,
                             HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount);
}
