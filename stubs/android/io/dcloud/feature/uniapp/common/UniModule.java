package io.dcloud.feature.uniapp.common;

import android.content.Intent;

/**
 * Stand-in for the hybrid-app runtime: the base of a native module. The runtime gives the module
 * its page's instance and hands it the page's activity results.
 */
public class UniModule {

    public UniSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
