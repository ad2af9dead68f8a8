package com.chinaums.face.sdk.callback;

/**
 * Result of comparing a face with an ID card: score and threshold as the server sends them.
 */
public interface FaceRecCallback {
    /**
     * queryId is the server's when it sends one, else the caller's.
     */
    void onResult(String respCode, String respInfo, String score, String threshold, String queryId);
}
