package com.baidu.idl.face.platform.model;

/**
 * Stand-in for the face-detection library's image: a JPEG in Base64 (no line breaks).
 */
public class ImageInfo {
    private final String base64;

    public ImageInfo(String base64) {
        this.base64 = base64;
    }

    public String getBase64() {
        return base64;
    }
}
