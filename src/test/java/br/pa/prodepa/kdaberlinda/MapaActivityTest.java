/*
 * Exercises MapaActivity: the WebView map with its progress dialog and client callbacks, the
 * no-network and page-error dialogs, sharing, and turning the proximity sensor on or off. The
 * client's callbacks are called directly on the shadowed WebView, so no page is actually loaded.
 * Sensor state is seeded in preferences, and the effect of sendMessage broadcasts is checked only
 * after the main looper is idled. Dialog buttons go through MainActivityTest.click.
 */
package br.pa.prodepa.kdaberlinda;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.pa.prodepa.kdaberlinda.services.LocationService;
import br.pa.prodepa.kdaberlinda.utils.BroadcastManager;

import com.github.clans.fab.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static br.pa.prodepa.kdaberlinda.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapaActivityTest {

    /**
     * Grant results are passed in this order, and the asserted request lists fine location second,
     * at index 1.
     */
    private static final String[] LOCATION = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};

    private Application app;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The static running flag is set to a known value before each test, since the activity may
        // read it at setup.
        LocationService.IS_SERVICE_RUNNING = false;
    }

    @Test
    public void loadsTheMapBehindAProgressDialogAndOpensOtherLinksOutside() {
        MapaActivity activity = Robolectric.buildActivity(MapaActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webViewMapa);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        String mapa = "http://www.festa-map.example/mapa_app/";
        assertEquals(mapa, shadowOf(webView).getLastLoadedUrl());

        // Calling onPageFinished directly stands for the load ending. It must dismiss the progress
        // dialog, keep the map address inside the WebView (false), and hand any other address to
        // an external activity (true).
        shadowOf(webView).getWebViewClient().onPageFinished(webView, mapa);
        assertFalse(progress.isShowing());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, mapa));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.example.org/"));
        assertEquals("http://www.example.org/", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutNetworkTheDialogClosesTheScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so setup shows the no-network dialog, whose
        // positive button finishes the screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MapaActivity activity = Robolectric.buildActivity(MapaActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Para visualizar a berlinda é necessário estar conectado(a) em uma rede 3G ou wi-fi.",
                MainActivityTest.messageOf(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareStartsAChooserForTheText() {
        MapaActivity activity = Robolectric.buildActivity(MapaActivity.class).setup().get();
        activity.findViewById(R.id.btnCompartilhar).performClick();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT, so type and text are read
        // from that inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.festa-map.example/"));
    }

    @Test
    public void refusedPermissionOffersTheSettingsAndGrantedOneStartsTheSensor() {
        MapaActivity activity = Robolectric.buildActivity(MapaActivity.class).setup().get();
        // With no permission granted yet, the click must request both location permissions.
        activity.findViewById(R.id.btnAtivarSensor).performClick();
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);

        int denied = PackageManager.PERMISSION_DENIED;
        // Request code 1 with both results denied shows sensor_negado, whose positive button opens
        // the location source settings.
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{denied, denied});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sensor_negado), MainActivityTest.messageOf(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Granted in the shadow as well as in the result array, so any later permission check by
        // the activity agrees with it.
        shadowOf(app).grantPermissions(LOCATION);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{granted, granted});
        // A granted result shows a dialog whose positive button starts LocationService.
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withGpsOffActivatingOffersTheSettings() {
        // With the GPS provider disabled, the click shows sensor_negado before any permission is
        // requested, so none is recorded.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapaActivity activity = Robolectric.buildActivity(MapaActivity.class).setup().get();
        activity.findViewById(R.id.btnAtivarSensor).performClick();

        assertEquals(app.getString(R.string.sensor_negado), MainActivityTest.messageOf(ShadowDialog.getLatestDialog()));
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deactivatingStopsTheSensorAndTheLabelFollows() {
        // A sensor already on makes the button offer deactivation. Confirming clears
        // sensorAtivado, removes tempoServico and ultimoStatus, stops the service and flips the
        // label.
        preferences.edit().putBoolean("sensorAtivado", true).putInt("tempoServico", 15).putInt("ultimoStatus", 3).apply();
        MapaActivity activity = Robolectric.buildActivity(MapaActivity.class).setup().get();
        FloatingActionButton button = (FloatingActionButton) activity.findViewById(R.id.btnAtivarSensor);
        assertEquals("Desativar sensor de proximidade", button.getLabelText());

        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Você deseja mesmo desativar o sensor de proximidade?", MainActivityTest.messageOf(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        assertFalse(preferences.getBoolean("sensorAtivado", true));
        assertFalse(preferences.contains("tempoServico") || preferences.contains("ultimoStatus"));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Ativar sensor de proximidade", button.getLabelText());

        // servicoAtivado false plus an updateButtons broadcast hides the button; delivery is
        // posted, so the looper is idled first.
        preferences.edit().putBoolean("servicoAtivado", false).apply();
        BroadcastManager.sendMessage("updateButtons", app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void notificationBroadcastShowsItsMessageAndNoneReachesADestroyedScreen() {
        ActivityController<MapaActivity> mapa = Robolectric.buildActivity(MapaActivity.class).setup();
        // A notification broadcast shows its message extra as a dialog.
        BroadcastManager.sendMessage("notification", app, new Intent().putExtra("message", "A berlinda está próxima."));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A berlinda está próxima.", MainActivityTest.messageOf(ShadowDialog.getLatestDialog()));

        // After destroy the same broadcast must leave the button visible, showing the screen no
        // longer receives it.
        mapa.pause().stop().destroy();
        preferences.edit().putBoolean("servicoAtivado", false).apply();
        BroadcastManager.sendMessage("updateButtons", app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mapa.get().findViewById(R.id.btnAtivarSensor).getVisibility() == View.GONE);
    }

    @Test
    public void onlyAnErrorOfTheMapPageItselfShowsTheDialogThatClosesTheScreen() {
        MapaActivity activity = Robolectric.buildActivity(MapaActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webViewMapa);
        Dialog progress = ShadowDialog.getLatestDialog();
        // A host-lookup error passed to both calls below; only the request's frame differs.
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };

        // An error on a resource that is not the main frame is ignored: the progress dialog stays
        // up and no newer dialog appears.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request("http://www.festa-map.example/logo.png", false), error);
        assertTrue(progress.isShowing());
        assertEquals(progress, ShadowDialog.getLatestDialog());

        // An error on the main frame dismisses the progress dialog and shows an error dialog that
        // finishes the screen.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request("http://www.festa-map.example/mapa_app/", true), error);
        assertFalse(progress.isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ocorreu um erro ao carregar o mapa. Por favor, tente novamente.", MainActivityTest.messageOf(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * Dynamic proxy for WebResourceRequest: isForMainFrame returns mainFrame and every other
     * method returns the parsed address. Only those two may be called, since any method with
     * another return type would throw a ClassCastException.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse(url);
                    }
                });
    }
}
