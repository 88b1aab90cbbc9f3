package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services (stubs/, not the real library): the fused location API, which
 * hands each call to the client that plays the Google Play services app.
 */
public class FusedLocationProviderApi {

    /**
     * Returns nothing; the real method returns a PendingResult of Status.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        client.requestLocationUpdates(request, listener);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        client.removeLocationUpdates(listener);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return client.getLastLocation();
    }
}
