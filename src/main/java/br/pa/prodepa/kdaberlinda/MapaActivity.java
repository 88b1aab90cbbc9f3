/*
 * Live map screen. It shows the map page in a WebView with JavaScript, DOM storage and geolocation
 * enabled. A progress dialog stays up until the page finishes or its main frame fails, and links
 * to other URLs are opened outside the app. A floating menu reloads the map, shares a text, and
 * toggles the proximity sensor through SensorSingleton. A BroadcastManager registered in onCreate
 * and destroyed in onDestroy delivers alert texts and button-refresh requests to receiveMessage.
 * updateButtonsForServiceStatus reads the stored preferences to relabel or hide the sensor button.
 */
package br.pa.prodepa.kdaberlinda;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.pa.prodepa.kdaberlinda.utils.BroadcastManager;
import br.pa.prodepa.kdaberlinda.utils.BroadcastManagerCallback;
import br.pa.prodepa.kdaberlinda.utils.SensorSingleton;
import br.pa.prodepa.kdaberlinda.utils.SharedPrefUtils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

public class MapaActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, BroadcastManagerCallback {

	FloatingActionMenu floatingActionsMenu;
	FloatingActionButton btnAtualizarMapa, btnCompartilhar, btnAtivarSensor;
	WebView webView;
	BroadcastManager manager;

	/**
	 * Used both as the page to load and as the one URL the WebView is allowed to navigate to
	 * itself.
	 */
	private static String URL_MAPA = "http://www.festa-map.example/mapa_app/";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapa);

		floatingActionsMenu = (FloatingActionMenu) findViewById(R.id.btnMenu);

		webView = (WebView) findViewById(R.id.webViewMapa);

		// CONFIGURA O PROGRESSDIALOG
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Aguarde...");
		progressDialog.show();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Errors on images, scripts and other subresources are ignored; only a failed main
				// page shows the dialog.
				if (!request.isForMainFrame()) return;

				try {
					if( progressDialog!=null && progressDialog.isShowing() )
						progressDialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Confirming the error dialog closes the screen instead of retrying.
				new AlertDialog.Builder(MapaActivity.this)
						.setTitle("Kd a Berlinda?")
						.setMessage("Ocorreu um erro ao carregar o mapa. Por favor, tente novamente.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								finish();
							}
						}).show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				try {
					if( progressDialog!=null && progressDialog.isShowing() )
						progressDialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true stops the WebView from loading the URL. The comparison is exact,
				// so even the map URL with a query string added, such as URL_MAPA + "?a=1", is
				// handed to an external app.
				boolean r = false;
				Log.e("URL JAVASCRIPT ######", url);

				if (url.equals(URL_MAPA)) {
					r = false;
				} else {
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(it);
					r = true;
				}

				return r;
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// The chrome client is what answers the page's geolocation prompt; without it the page
		// receives no location.
		webView.setWebChromeClient(new GeoWebChromeClient());

		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);

		// Loading starts before the connectivity check below, so the no-network dialog can appear
		// over a page that is already loading.
		webView.loadUrl(URL_MAPA);

		btnAtualizarMapa = (FloatingActionButton) findViewById(R.id.btnAtualizarMapa);
		btnAtualizarMapa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				floatingActionsMenu.close(true);
				reloadMapa();
			}
		});

		btnCompartilhar = (FloatingActionButton) findViewById(R.id.btnCompartilhar);
		btnCompartilhar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				floatingActionsMenu.close(true);
				compartilhar();
			}
		});

		btnAtivarSensor = (FloatingActionButton) findViewById(R.id.btnAtivarSensor);
		btnAtivarSensor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				floatingActionsMenu.close(true);

				// Turning the sensor off asks for confirmation; turning it on happens at once.
				boolean isSensorActive = SharedPrefUtils.getBooleanPreference(MapaActivity.this, "sensorAtivado", false);
				if (isSensorActive) {
					new AlertDialog.Builder(MapaActivity.this)
							.setTitle("Kd a Berlinda?")
							.setMessage("Você deseja mesmo desativar o sensor de proximidade?")
							.setPositiveButton("Desativar sensor", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									SensorSingleton.getInstance().stopSensor();
								}
							}).setNegativeButton("Não", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
								}
							}).show();
				} else {
					// Any permission result is delivered back through onRequestPermissionsResult,
					// which forwards it to SensorSingleton.
					SensorSingleton.getInstance().startSensor();
				}
			}
		});

		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo mNetwork = cm.getActiveNetworkInfo();

		boolean isWifi = false;
		boolean is3G = false;

		// Only a connected Wi-Fi or mobile network counts. No active network, or any other network
		// type, leads to the dialog that closes the screen.
		if (mNetwork != null && mNetwork.isConnected() && mNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			isWifi = true;
		}

		if (mNetwork != null && mNetwork.isConnected() && mNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
			is3G = true;
		}

		if (isWifi == false && is3G == false) {
			new AlertDialog.Builder(this)
					.setTitle("Kd a Berlinda?")
					.setMessage("Para visualizar a berlinda é necessário estar conectado(a) em uma rede 3G ou wi-fi.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							finish();
						}
					}).show();
		}

		// Both message names must be registered here for receiveMessage to get them; onDestroy
		// releases the registration.
		manager = new BroadcastManager(this);
		manager.create(BroadcastManager.ALERT_NOTIFICATION);
		manager.create(BroadcastManager.ATUALIZAR_BOTOES);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, because the sensor or service flags may have changed on
		// another screen.
		updateButtonsForServiceStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.destroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarded so SensorSingleton can finish starting the sensor once location permission is
		// answered.
		SensorSingleton.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	protected void reloadMapa() {

		// Passing true also clears the disk cache, so the reload fetches the page again from the
		// network.
		webView.clearCache(true);
		webView.reload();
		Log.e("RELOAD MAPAAA", "RELOAD MAPA");

	}

	protected void compartilhar() {

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		String shareBody = "Acompanhe em tempo real a localização da berlinda durante as festividades do Círio 2016! - http://www.festa-map.example/";

		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				shareBody);
		// The chooser makes the user pick the target app each time, even when a default is set.
		startActivity(Intent.createChooser(sharingIntent, "Compartilhar"));

	}

	public class GeoWebChromeClient extends WebChromeClient {

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Always grant geolocation permission to the page
			callback.invoke(origin, true, false);
		}
	}

	@Override
	public void receiveMessage(String message, Intent intent) {

		// String.matches treats the constant as a regular expression that must cover the whole
		// message.
		if (message.matches(BroadcastManager.ALERT_NOTIFICATION)) {
			// The alert text travels in the intent's "message" extra; a missing extra gives a
			// dialog with no message.
			String alertMessage = intent.getStringExtra("message");

			new AlertDialog.Builder(this)
					.setTitle("Kd a Berlinda?")
					.setMessage(alertMessage)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
											int which) {
						}
					}).show();
		}

		if (message.matches(BroadcastManager.ATUALIZAR_BOTOES)) {
			updateButtonsForServiceStatus();
		}

	}

	public void updateButtonsForServiceStatus() {

		// Defaults to true, matching MainActivity, so the button shows until a status answer marks
		// the service off.
		boolean status = SharedPrefUtils.getBooleanPreference(this, "servicoAtivado", true);

		if (status) {

			boolean isSensorActive = SharedPrefUtils.getBooleanPreference(this, "sensorAtivado", false);
			if (isSensorActive) {
				btnAtivarSensor.setLabelText("Desativar sensor de proximidade");
			} else {
				btnAtivarSensor.setLabelText("Ativar sensor de proximidade");
			}
		} else {
			// Once the service is off the button is hidden. This method never makes it visible
			// again, so it stays hidden for the life of this activity.
			btnAtivarSensor.setVisibility(View.GONE);
		}
	}
}
