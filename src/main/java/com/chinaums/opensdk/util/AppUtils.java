package com.chinaums.opensdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The host app's versionName, or "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be missing, so callers always get a String.
            return name == null ? "" : name;
        } catch (Exception e) {
            UmsLog.e("getVersionName", e);
            return "";
        }
    }

    /**
     * The host app's label, or "" when it can't be read.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            // Logged, and "" is returned instead of throwing.
            UmsLog.e("getAppName", e);
            return "";
        }
    }
}
