package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (stubs/, not the real library): why a GoogleApiClient could
 * not connect.
 */
public class ConnectionResult {

    /** The location source that the client needs is turned off. */
    public static final int SERVICE_DISABLED = 3;

    /**
     * Holds only an error code; the real class also carries a resolution and an error message.
     */
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
