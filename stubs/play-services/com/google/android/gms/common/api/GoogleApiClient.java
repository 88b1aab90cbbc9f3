package com.google.android.gms.common.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' GoogleApiClient (stubs/, not the real library). The real
 * client relays to the Google Play services app, which no machine here has; this one plays that
 * app with the platform's LocationManager: it connects when the GPS provider is enabled, and its
 * location updates are that provider's fixes, delivered on the main thread.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final LocationManager locationManager;
    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<>();

    GoogleApiClient(Builder builder) {
        context = builder.context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        connectionCallbacks = builder.connectionCallbacks;
        failedListeners = builder.failedListeners;
    }

    /**
     * Calls back synchronously, before connect returns, and keeps no connected state; the real
     * client connects asynchronously and reports the result later on the main thread.
     */
    public void connect() {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            for (ConnectionCallbacks callbacks : connectionCallbacks) {
                callbacks.onConnected(null);
            }
        } else {
            for (OnConnectionFailedListener listener : failedListeners) {
                listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_DISABLED));
            }
        }
    }

    public void disconnect() {
        for (android.location.LocationListener platformListener : updates.values()) {
            locationManager.removeUpdates(platformListener);
        }
        updates.clear();
    }

    /**
     * Works whether or not connect succeeded; the real fused location API throws
     * IllegalStateException on a client that is not connected.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        checkPermission();
        removeLocationUpdates(listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        updates.put(listener, platformListener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
                platformListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener platformListener = updates.remove(listener);
        if (platformListener != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    public Location getLastLocation() {
        checkPermission();
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    private void checkPermission() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("ACCESS_FINE_LOCATION is not granted");
        }
    }

    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The API is ignored, so a client built without addApi still works; the real builder
         * records the API and refuses to build with none.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
