/*
 * Checks MainActivity's reaction to the status reply it requests on start, its screen buttons and
 * social links, and one failure path of SensorSingleton. Preferences are seeded before the
 * activity is built, since the activity reads them while starting up. Started and stopped services
 * and activities are read from the shadow application's queues; each read consumes one entry.
 * click and messageOf are shared with the other screen tests.
 */
package br.pa.prodepa.kdaberlinda;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import br.pa.prodepa.kdaberlinda.models.Proximidade;
import br.pa.prodepa.kdaberlinda.services.LocationService;
import br.pa.prodepa.kdaberlinda.utils.SensorSingleton;
import br.pa.prodepa.kdaberlinda.webservice.DefaultCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public WebServiceRule webService = new WebServiceRule();

    private Application app;
    private SharedPreferences preferences;
    /**
     * Actions of every local updateButtons broadcast received since setUp; the tests check
     * membership, not count.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Registered before any activity is built, so broadcasts sent while the activity starts
        // are captured too.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("updateButtons"));
    }

    @Test
    public void statusFourStopsTheActiveSensorAndShowsTheReply() throws Exception {
        // A sensor left on with tempo 30; a status 4 reply must remove tempoServico and clear both
        // flags.
        preferences.edit().putBoolean("sensorAtivado", true).putInt("tempoServico", 30).apply();
        webService.reply(4, "Nenhuma procissão em andamento.", 60);

        Robolectric.buildActivity(MainActivity.class).setup();
        // The activity sends this request during setup with no location simulated, so these
        // coordinates do not come from the test.
        assertEquals("/alert?long=-48.000123&lat=-1.000123", webService.answer().getPath());

        assertFalse(preferences.getBoolean("servicoAtivado", true));
        assertFalse(preferences.getBoolean("sensorAtivado", true));
        assertFalse(preferences.contains("tempoServico"));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Nenhuma procissão em andamento.", messageOf(ShadowDialog.getLatestDialog()));
        assertTrue(broadcasts.contains("updateButtons"));
    }

    @Test
    public void otherStatusAndResumeRestartTheActiveSensor() throws Exception {
        // Permissions are granted so the service can start; the two assertStartedService calls
        // each consume one start, one from setup and one after the reply.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        preferences.edit().putBoolean("sensorAtivado", true).apply();
        webService.reply(1, "A berlinda está a 5000 metros de você.", 60);

        Robolectric.buildActivity(MainActivity.class).setup();
        assertStartedService(LocationService.class);
        webService.answer();

        assertTrue(preferences.getBoolean("servicoAtivado", false));
        assertStartedService(LocationService.class);
        assertTrue(broadcasts.contains("updateButtons"));
    }

    @Test
    public void anErrorReplyToTheStatusRequestEndsInTheFailureCallback() throws Exception {
        // A 500 response must reach onFailure exactly once.
        webService.server.enqueue(new MockResponse().setResponseCode(500));
        final List<String> failures = new ArrayList<>();
        SensorSingleton.getInstance().getServiceStatus(new DefaultCallback() {
            @Override
            public void onSuccess(Proximidade response) {
            }

            @Override
            public void onFailure(String erro) {
                failures.add(erro);
            }

            @Override
            public void noInternet() {
            }
        });
        webService.answer();
        assertEquals(1, failures.size());
    }

    @Test
    public void resumeStopsTheSensorWhenTheServiceIsOff() {
        // With servicoAtivado false, resuming stops the service, clears sensorAtivado, and starts
        // nothing.
        preferences.edit().putBoolean("servicoAtivado", false).putBoolean("sensorAtivado", true).apply();

        Robolectric.buildActivity(MainActivity.class).setup();

        assertFalse(preferences.getBoolean("sensorAtivado", true));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        // Each click's started intent must target the matching screen, and that screen is then
        // built from the same intent to show it starts with it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.btnSobre).performClick();
        Robolectric.buildActivity(SobreActivity.class, nextActivity(SobreActivity.class)).setup();
        activity.findViewById(R.id.btnRomarias).performClick();
        Robolectric.buildActivity(RomariasActivity.class, nextActivity(RomariasActivity.class)).setup();
        activity.findViewById(R.id.btnAcompanharOnline).performClick();
        Robolectric.buildActivity(MapaActivity.class, nextActivity(MapaActivity.class)).setup();
    }

    @Test
    public void socialLinkFallsBackToTheWebAndTheNegativeButtonOpensNothing() {
        // Only the web intent gets a resolving activity. checkActivities(true) makes startActivity
        // throw when nothing resolves, so the positive button succeeds only if it uses the web
        // address.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/examplehandle"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.btnTwitter).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Você deseja visitar o Twitter do \"Kd a Berlinda?\"", messageOf(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());

        // The negative button must start nothing, so the queue of started activities stays empty.
        activity.findViewById(R.id.btnFacebook).performClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Pops the next started activity and fails unless it targets the given screen, which keeps
     * calls in click order.
     */
    private Intent nextActivity(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, screen), intent.getComponent());
        return intent;
    }

    private void assertStartedService(Class<?> service) {
        assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Clicks a dialog's button, whose listener the dialog posts to the main thread. */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the standard message view; a dialog without a view of that id makes the call fail with
     * a NullPointerException.
     */
    static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
