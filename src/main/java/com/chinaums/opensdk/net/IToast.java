/*
 * Contract for showing a short text hint to the user.
 */
package com.chinaums.opensdk.net;

import android.content.Context;

/**
 * 描述：错误信息的显示
 */

public interface IToast {
    void showHint(Context context, String text);
}
