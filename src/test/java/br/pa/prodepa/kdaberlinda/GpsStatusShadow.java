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

/**
 * Host fix, not app code: Robolectric's LocationManager refuses GpsStatus listeners on every SDK
 * above 30, where Android refuses them only to apps that target above 30. For this app, which
 * targets 23, it registers the listener as Android does, over the GNSS status callback.
 * robolectric.properties installs it.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {

    @Implementation
    @Override
    protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30) {
            return super.addGpsStatusListener(listener);
        }
        return registerGnssStatusCallback(new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
            }

            @Override
            public void onStopped() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
            }
        }, new Handler(Looper.myLooper()));
    }
}
