package com.chinaums.face.sdk.callback;

/**
 * Result of a person and ID card comparison, as the JSON of FaceResultData or ErrorData.
 */
public interface RecResultCallback {
    /**
     * Both JSON shapes carry respCode and respInfo, so read those first.
     */
    void onResult(String json);
}
