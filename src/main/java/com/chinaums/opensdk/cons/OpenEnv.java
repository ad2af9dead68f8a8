/*
 * Holds the environment the SDK targets in one static field, which starts as TEST. isDebug and the
 * default platform URL read it on every call, so a change applies from their next call.
 */
package com.chinaums.opensdk.cons;

public final class OpenEnv {

    private static OpenEnvironment currentEnvironment = OpenEnvironment.TEST;

    public static OpenEnvironment getCurrentEnvironment() {
        return currentEnvironment;
    }

    private OpenEnv() {
    }

    /**
     * A null argument throws NullPointerException from the switch; any constant not listed falls
     * back to TEST.
     */
    public static void setCurrentEnvironment(OpenEnvironment currentEnvironment) {
        switch (currentEnvironment) {
            case PROD:
            case UAT:
            case TEST:
                OpenEnv.currentEnvironment = currentEnvironment;
                break;
            default:
                OpenEnv.currentEnvironment = OpenEnvironment.TEST;
                break;
        }
    }

    /**
     * Only PROD is treated as non-debug; UAT and TEST both return true.
     */
    public static boolean isDebug() {
        switch (getCurrentEnvironment()) {
            case PROD:
                return false;
            case UAT:
            case TEST:
            default:
                return true;
        }
    }

}
