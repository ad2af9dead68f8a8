package com.chinaums.face.sdk.callback;

/**
 * Result of init and registerOpenSdk: a code ("0000" on success) and its message.
 */
public interface ResultCallback {
    /**
     * From init's licence check, failure is "9999" with the library's reason.
     */
    void onResult(String code, String msg);
}
