/*
 * Robolectric shadow of LocationManager that, for an app targeting SDK 30 or lower, wraps each
 * GpsStatus listener in a GNSS status callback. Simulated GNSS start and stop events then reach
 * the listener as GPS_EVENT_STARTED and GPS_EVENT_STOPPED. The listener-to-callback map is the
 * only state: adding fills it and removing empties it, so removal must pass the same listener
 * object that was added.
 */
package br.pa.prodepa.kdaberlinda;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Host fix, not app code: Robolectric's LocationManager refuses GpsStatus listeners on every SDK
 * above 30, where Android refuses them only to apps that target above 30. For this app, which
 * targets 23, it registers and removes the listener as Android does, over the GNSS status callback.
 * robolectric.properties installs it.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {

    /**
     * Lets removeGpsStatusListener find the wrapper callback it has to unregister.
     */
    private final Map<GpsStatus.Listener, GnssStatus.Callback> callbacks = new HashMap<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30) {
            return super.addGpsStatusListener(listener);
        }
        // Only start and stop are forwarded; first-fix and satellite events from the callback
        // never reach the listener.
        GnssStatus.Callback callback = new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
            }

            @Override
            public void onStopped() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
            }
        };
        callbacks.put(listener, callback);
        // The handler is bound to the calling thread's looper, so in these tests the events arrive
        // only when that looper is idled.
        return registerGnssStatusCallback(callback, new Handler(Looper.myLooper()));
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30) {
            super.removeGpsStatusListener(listener);
        } else {
            // remove() returns the wrapper and drops the entry in one step, so the map keeps no
            // listeners that are no longer registered.
            unregisterGnssStatusCallback(callbacks.remove(listener));
        }
    }
}
