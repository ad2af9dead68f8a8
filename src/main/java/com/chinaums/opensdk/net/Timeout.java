package com.chinaums.opensdk.net;

/**
 * How long a request may take, connecting, sending and reading together.
 */
public final class Timeout {

    /**
     * Thirty seconds. A value of 0 means no limit, as OkHttp's callTimeout reads it.
     */
    public static final Timeout NORMAL = new Timeout(30000);

    public final int millis;

    public Timeout(int millis) {
        this.millis = millis;
    }
}
