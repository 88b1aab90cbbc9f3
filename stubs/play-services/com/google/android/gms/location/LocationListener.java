package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services (stubs/, not the real library): receives location fixes.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
