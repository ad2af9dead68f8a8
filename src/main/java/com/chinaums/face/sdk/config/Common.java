package com.chinaums.face.sdk.config;

/**
 * SDK-wide settings. init checks the values before it stores them; the setters here do not.
 */
public class Common {

    public static final class Level {
        /**
         * Compared with equals and case-sensitive; any other string acts as NORMAL.
         */
        public static final String HARD = "HARD";
        public static final String NORMAL = "NORMAL";
        public static final String LOW = "LOW";
    }

    /**
     * PROD or TEST, as passed to init.
     */
    public static String currentEnvironment;
    public static String faceLicenseId;
    /**
     * Quality level of the capture, one of Level.
     */
    public static String faceLiveLevel = Level.NORMAL;
    /**
     * How many random liveness actions the capture asks for.
     */
    public static int faceLiveRandomCount = 1;
    /**
     * Address of the open platform; set by the host before init. Unset, the environment's default
     * address is used.
     */
    public static String openPlatformUrl;

    /**
     * Read at init, so a change applies from the next init.
     */
    public static void setFaceLiveRandomCount(int count) {
        faceLiveRandomCount = count;
    }

    public static void setFaceLiveLevel(String level) {
        faceLiveLevel = level;
    }
}
