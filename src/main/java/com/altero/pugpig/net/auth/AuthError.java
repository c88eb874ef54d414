package com.altero.pugpig.net.auth;

/**
 * Why a Pugpig sign-in failed. Auth turns the code into the message shown to the user and the
 * analytics into an event name.
 */
public class AuthError {

    public static final int UNKNOWN = -1;
    public static final int NETWORK_FAILURE = -2;
    public static final int SUBSCRIPTION_EXPIRED = -4;
    public static final int SIGN_IN_FAILED = -7;
    public static final int NO_INTERNET_CONNECTION = -9;

    private final int code;
    private final Exception originalError;

    public AuthError(int code) {
        this(code, null);
    }

    public AuthError(int code, Exception originalError) {
        this.code = code;
        this.originalError = originalError;
    }

    public int code() {
        return code;
    }

    /**
     * The exception behind the failure, or null when the server's answer was the cause.
     */
    public Exception originalError() {
        return originalError;
    }
}
