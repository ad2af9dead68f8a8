package com.chinaums.opensdk.cons;

public final class OpenNetConst {

    /**
     * Holds constants only; it is never instantiated.
     */
    private OpenNetConst() {
    }

    /**
     * Values of OpenEnvironment; they match the names the SDK's init takes.
     */
    public static final class Environment {
        public static final String PROD = "PROD";
        public static final String UAT = "UAT";
        public static final String TEST = "TEST";
    }
}
