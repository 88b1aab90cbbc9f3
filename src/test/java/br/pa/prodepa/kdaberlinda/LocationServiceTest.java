/*
 * Drives LocationService under Robolectric with location permission granted, feeding it simulated
 * GPS locations and replies from the test web service. Each test then checks preferences, dialogs,
 * the notification, and whether more requests are sent. setUp builds an activity and starts the
 * service before each test. The location helper advances the main looper by one update interval,
 * delivers a location and idles. webService.answer() takes the request the service made. Replies
 * must be queued before the location that triggers their request.
 */
package br.pa.prodepa.kdaberlinda;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import br.pa.prodepa.kdaberlinda.services.LocationService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * Its server takes MockResponse replies and records the app's requests; the tests read paths
     * from answer() and poll it with takeRequest.
     */
    @Rule
    public WebServiceRule webService = new WebServiceRule();

    private Application app;
    private SharedPreferences preferences;
    private ShadowLocationManager gps;
    private ServiceController<LocationService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        gps = shadowOf(app.getSystemService(LocationManager.class));
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // An activity is brought fully up before the service starts; the tests then expect the
        // service's replies to appear as dialogs.
        Robolectric.buildActivity(SobreActivity.class).setup();
        // startCommand(0, 1) passes no flags and start id 1, so onStartCommand runs right after
        // onCreate.
        service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
    }

    @Test
    public void firstFixTurnsTheSensorOnAndIsReportedOncePerInterval() throws Exception {
        // The reply carries status 1 and tempo 60; the test later expects 60 to be stored as
        // tempoServico.
        webService.reply(1, "A berlinda está a 5000 metros de você.", 60);
        fix(-48.4902, -1.4521);
        assertTrue(preferences.getBoolean("sensorAtivado", false));
        assertTrue(LocationService.IS_SERVICE_RUNNING);
        // Longitude comes before latitude, and both keep the exact digits of the simulated
        // location.
        assertEquals("/alert?long=-48.4902&lat=-1.4521", webService.answer().getPath());

        assertEquals(60, preferences.getInt("tempoServico", 0));
        assertEquals("A berlinda está a 5000 metros de você.", MainActivityTest.messageOf(ShadowDialog.getLatestDialog()));
        // The reply's text is also posted as notification 0, whose content intent opens
        // MainActivity.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("A berlinda está a 5000 metros de você.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(new ComponentName(app, MainActivity.class),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent());

        // The helper first advances the clock by one update interval, yet no second request is
        // expected within 300 ms after a reply with tempo 60.
        fix(-48.4903, -1.4522);
        assertNull(webService.server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void onlyAChangedStatusIsShown() throws Exception {
        // Three replies are consumed in order, one per location: status 2, status 2 again, then
        // status 3.
        webService.reply(2, "A berlinda está a 1500 metros de você.", 0);
        webService.reply(2, "A berlinda está a 1400 metros de você.", 0);
        webService.reply(3, "A berlinda está a 400 metros de você.", 0);
        fix(-48.4902, -1.4521);
        webService.answer();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.dismiss();

        fix(-48.4903, -1.4522);
        webService.answer();
        // The repeated status 2 shows no new dialog, so the latest dialog is still the dismissed
        // first one, while ultimoStatus keeps 2.
        assertEquals(first, ShadowDialog.getLatestDialog());
        assertEquals(2, preferences.getInt("ultimoStatus", -1));

        fix(-48.4904, -1.4523);
        webService.answer();
        // A change from 2 to 3 shows the new message and stores 3.
        assertEquals("A berlinda está a 400 metros de você.", MainActivityTest.messageOf(ShadowDialog.getLatestDialog()));
        assertEquals(3, preferences.getInt("ultimoStatus", -1));
    }

    @Test
    public void statusFourStopsTheSensorAndNothingReachesItAfterDestroy() throws Exception {
        // Status 4 is expected to clear both sensorAtivado and servicoAtivado, stop the service,
        // and still show its message as a dialog and as notification 0.
        webService.reply(4, "A procissão terminou.", 60);
        fix(-48.4902, -1.4521);
        webService.answer();

        assertFalse(preferences.getBoolean("sensorAtivado", true));
        assertFalse(preferences.getBoolean("servicoAtivado", true));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("A procissão terminou.", MainActivityTest.messageOf(ShadowDialog.getLatestDialog()));
        assertEquals("A procissão terminou.", shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(0).extras.getString(Notification.EXTRA_TEXT));

        // After destroy, a new location must send no request.
        service.destroy();
        fix(-48.4903, -1.4522);
        assertNull(webService.server.takeRequest(300, TimeUnit.MILLISECONDS));
        // Setting sensorAtivado to true before the GNSS stop event means any listener still
        // attached would turn it false, so it staying true shows none remain.
        preferences.edit().putBoolean("sensorAtivado", true).apply();
        gps.simulateGnssStatusStopped();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preferences.getBoolean("sensorAtivado", false));
    }

    @Test
    public void gpsStoppingOffersTheSettingsAndStopsTheSensor() throws Exception {
        webService.reply(1, "A berlinda está a 5000 metros de você.", 60);
        fix(-48.4902, -1.4521);
        webService.answer();

        // With the sensor on, a GNSS stop clears sensorAtivado and shows the sensor_negado dialog,
        // whose positive button opens the location source settings.
        gps.simulateGnssStatusStopped();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sensor_negado), MainActivityTest.messageOf(dialog));
        assertFalse(preferences.getBoolean("sensorAtivado", true));
        MainActivityTest.click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * Waits one update interval before each location so the service's requested rate is met,
     * stamps the location with the current elapsed realtime, and idles afterwards so the posted
     * listener and its request run before the caller checks.
     */
    private void fix(double longitude, double latitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LocationService.UPDATE_INTERVAL_IN_MILLISECONDS));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
