package com.chinaums.face.sdk.data;

/**
 * Result of a person and ID card comparison; image is the Base64 face picture when asked for.
 */
public class FaceResultData {
    public String respCode;
    public String respInfo;
    /**
     * Both stay strings as sent; parse them before comparing.
     */
    public String score;
    public String threshold;
    public String image;
    public String queryId;
}
