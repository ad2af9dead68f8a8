/*
 * Contract for showing and hiding a loading indicator for a Context.
 */
package com.chinaums.opensdk.net;

import android.content.Context;

/**
 * 描述：加载中显示
 */

public interface ILoadingWidget {
    void showLoading(Context context);

    void hideLoading(Context context);
}
