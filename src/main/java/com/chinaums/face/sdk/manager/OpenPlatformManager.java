package com.chinaums.face.sdk.manager;

import android.content.Context;

import com.chinaums.face.sdk.config.Common;
import com.chinaums.opensdk.cons.OpenEnv;
import com.chinaums.opensdk.cons.OpenEnvironment;
import com.chinaums.opensdk.manager.OpenNetManager;

/**
 * Sets up the network layer for the face SDK.
 */
public class OpenPlatformManager {

    private static final String CLIENT_ID = "UmsFaceSDK";
    /**
     * The network layer asks for the platform's public key; the face SDK encrypts no field with
     * it, so these only satisfy its builder.
     */
    private static final String PK_EXP = "010001";
    private static final String PK_MOD = "00";

    /**
     * Created eagerly, one per process.
     */
    private static final OpenPlatformManager instance = new OpenPlatformManager();

    public static OpenPlatformManager getInstance() {
        return instance;
    }

    /**
     * Environment from Common.currentEnvironment; the URL from Common.openPlatformUrl, or the
     * environment's default when that is unset.
     */
    public void init(Context context) {
        // valueOf throws on null or an unknown name, so Common.currentEnvironment must be set
        // first.
        OpenEnv.setCurrentEnvironment(OpenEnvironment.valueOf(Common.currentEnvironment));
        // Only the application context goes to the network layer, so no activity is passed on.
        new OpenNetManager.Builder(context.getApplicationContext(), CLIENT_ID, PK_EXP, PK_MOD)
                .setOpenPlatformUrl(Common.openPlatformUrl)
                .init();
    }
}
