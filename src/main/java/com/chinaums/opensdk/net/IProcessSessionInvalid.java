/*
 * Callback run when the session is reported invalid for a Context.
 */
package com.chinaums.opensdk.net;

import android.content.Context;

public interface IProcessSessionInvalid {
    void processSessionInvalid(Context context);
}
