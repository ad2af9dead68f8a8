package com.chinaums.face.sdk.callback;

/**
 * Result of a face action: the server's code and message, and the user token when it returns one.
 */
public interface FaceResultCallback {
    /**
     * token is null when the action returns none or the request failed.
     */
    void onResult(String respCode, String respInfo, String token);
}
