package io.dcloud.feature.uniapp.common;

import android.content.Context;

/**
 * Stand-in for the hybrid-app runtime: the page a module belongs to.
 */
public class UniSDKInstance {

    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    /**
     * The page's Activity.
     */
    public Context getContext() {
        return context;
    }
}
