package com.altero.pugpigbolt.net;

/**
 * How long a download waits for the network before it answers with a stale cached copy instead,
 * e.g. {@code new Timeout(2)}. {@link #distantFuture} stands for no timeout; downloaders compare
 * with it by identity.
 */
public class Timeout {
    public static final Timeout distantFuture = new Timeout(Long.MAX_VALUE / 1000);

    public final long millis;

    public Timeout(long seconds) {
        this.millis = seconds * 1000;
    }
}
