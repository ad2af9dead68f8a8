package com.chinaums.opensdk.net.base;

import android.content.Context;

/**
 * Outcome of a platform request, called on the main thread.
 */
public interface IRequestCallback {
    /**
     * The server answered errCode "0000".
     */
    void onSuccess(Context context, BaseResponse response);

    /**
     * The server answered another code.
     */
    void onError(Context context, String errCode, String errInfo, BaseResponse response);

    /**
     * No answer could be read, or HTTP failed with the given status (0 when none came).
     */
    void onNetError(Context context, String errCode, String errInfo, int status);

    /**
     * The call ran past its Timeout or failed with an InterruptedIOException. No code or status is
     * given.
     */
    void onTimeout(Context context);
}
