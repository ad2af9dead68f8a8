/*
 * Writes an error message and its throwable to the Android log under one fixed tag.
 */
package com.chinaums.opensdk.util;

import android.util.Log;

public final class UmsLog {

    private static final String TAG = "UmsOpenSdk";

    private UmsLog() {
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
