package com.baidu.idl.face.platform.utils;

import android.content.Context;

/**
 * Stand-in for the face-detection library's size helper.
 */
public class DensityUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
