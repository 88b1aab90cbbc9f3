package com.google.android.gms.location;

/**
 * Stand-in for Google Play services (stubs/, not the real library): how often fixes are wanted.
 * The GPS provider serves every priority at the interval asked, so the priority and the fastest
 * interval are accepted and not used.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Starts at 0 until set; the real default interval is one hour.
     */
    private long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
