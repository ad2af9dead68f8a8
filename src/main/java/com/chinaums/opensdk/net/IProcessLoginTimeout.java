/*
 * Callback for a login timeout, given the response code and message.
 */
package com.chinaums.opensdk.net;

import android.content.Context;

public interface IProcessLoginTimeout {
    void processLoginTimeout(Context context, String respCode, String errMsg);
}
