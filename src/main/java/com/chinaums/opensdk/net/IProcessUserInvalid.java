/*
 * Callback run when the user is reported invalid for a Context.
 */
package com.chinaums.opensdk.net;

import android.content.Context;

public interface IProcessUserInvalid {
    void processUserInvalid(Context context);
}
