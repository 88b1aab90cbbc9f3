/*
 * Home screen. It opens the about, pilgrimage-list and live-map screens, and offers Twitter and
 * Facebook links behind a confirmation dialog. On creation it also asks SensorSingleton for the
 * server's service status. The answer is stored in the "servicoAtivado" preference, the proximity
 * sensor is started or stopped to match, and an ATUALIZAR_BOTOES broadcast tells open screens to
 * refresh. onResume applies whatever status and sensor flags are already stored, so the status
 * callback may change them afterwards.
 */
package br.pa.prodepa.kdaberlinda;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import br.pa.prodepa.kdaberlinda.models.Proximidade;
import br.pa.prodepa.kdaberlinda.services.LocationService;
import br.pa.prodepa.kdaberlinda.utils.BroadcastManager;
import br.pa.prodepa.kdaberlinda.utils.SensorSingleton;
import br.pa.prodepa.kdaberlinda.utils.SharedPrefUtils;
import br.pa.prodepa.kdaberlinda.webservice.DefaultCallback;

public class MainActivity extends BaseActivity {

	Button btnAcompanharOnline, btnRomarias, btnSobre;
	ImageButton btnTwitter, btnFacebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		btnSobre = (Button) findViewById(R.id.btnSobre);
		btnSobre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoSobre();
			}
		});

		btnRomarias = (Button) findViewById(R.id.btnRomarias);
		btnRomarias.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoRomarias();
			}
		});

		btnAcompanharOnline = (Button) findViewById(R.id.btnAcompanharOnline);
		btnAcompanharOnline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoMapa();
			}
		});

		btnTwitter = (ImageButton) findViewById(R.id.btnTwitter);
		btnTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MainActivity.this)
						.setTitle("Kd a Berlinda?")
						.setMessage(
								"Você deseja visitar o Twitter do \"Kd a Berlinda?\"")
						.setPositiveButton("Sim",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Tries the app URI first; openLinkWithURLs falls back to
										// the web address when no app handles it.
										openLinkWithURLs(
												"twitter://user?screen_name=examplehandle",
												"https://www.twitter.com/examplehandle");
									}
								})
						.setNegativeButton("Não",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();

			}
		});

		btnFacebook = (ImageButton) findViewById(R.id.btnFacebook);
		btnFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MainActivity.this)
				.setTitle("Kd a Berlinda?")
				.setMessage(
						"Você deseja visitar o Facebook do \"Kd a Berlinda?\"")
				.setPositiveButton("Sim",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								openLinkWithURLs(
										"fb://page/000000000000000",
										"https://www.facebook.com/examplepage");
							}
						})
				.setNegativeButton("Não",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

			}
		});

		// Failure and no-internet callbacks do nothing, so the stored preferences keep their
		// previous values.
		SensorSingleton.getInstance().getServiceStatus(new DefaultCallback() {
			@Override
			public void onSuccess(Proximidade proximidade) {

				// Status 4 is the only value that marks the service as off; any other status turns
				// it on.
				if (proximidade.getStatus() == 4) {
					SharedPrefUtils.setBooleanPreference(MainActivity.this, "servicoAtivado", false);
					// "sensorAtivado" is the user's own choice and is left untouched; only the
					// running sensor is stopped.
					boolean isSensorActive = SharedPrefUtils.getBooleanPreference(MainActivity.this, "sensorAtivado", false);
					if (isSensorActive) {
						SensorSingleton.getInstance().stopSensor();

						// The dialog uses the activity currently in front, not MainActivity,
						// because the user may have moved to another screen before the answer
						// arrived.
						if (SensorSingleton.activity != null) {
							new AlertDialog.Builder(SensorSingleton.activity)
									.setTitle("Kd a Berlinda?")
									.setMessage(proximidade.getResposta())
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									})
									.show();
						}

					}
				} else {
					SharedPrefUtils.setBooleanPreference(MainActivity.this, "servicoAtivado", true);
					boolean isSensorActive = SharedPrefUtils.getBooleanPreference(MainActivity.this, "sensorAtivado", false);
					if (isSensorActive) {
						// Skips startSensor while LocationService reports itself running, so the
						// sensor is not started twice.
						if (!LocationService.IS_SERVICE_RUNNING) {
							SensorSingleton.getInstance().startSensor();
						}
					}
				}

				// Sent in both branches so MapaActivity can relabel or hide its sensor button.
				BroadcastManager.sendMessage(BroadcastManager.ATUALIZAR_BOTOES, getApplicationContext());
			}

			@Override
			public void onFailure(String error_msg) {

			}

			@Override
			public void noInternet() {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		boolean isSensorAtivado = SharedPrefUtils.getBooleanPreference(this, "sensorAtivado", false);
		// Defaults to true, so before any status answer has been stored the sensor follows the
		// user's flag alone.
		boolean isServicoAtivado = SharedPrefUtils.getBooleanPreference(this, "servicoAtivado", true);

		if (isServicoAtivado) {
			if (isSensorAtivado) {
				if (!LocationService.IS_SERVICE_RUNNING) {
					SensorSingleton.getInstance().startSensor();
				}
			}
		} else {
			// Stopped whenever the stored status is off, whatever the user's sensor flag says.
			SensorSingleton.getInstance().stopSensor();
		}
	}

	protected void gotoSobre() {
		Intent it = new Intent(this, SobreActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}

	protected void gotoRomarias() {
		Intent it = new Intent(this, RomariasActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}

	protected void gotoMapa() {
		Intent it = new Intent(this, MapaActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}

	/**
	 * The first startActivity throws (ActivityNotFoundException) when no installed app handles the
	 * scheme URI. The catch then opens the plain web URL, which a browser normally handles. An
	 * exception from the second call is not caught.
	 */
	protected void openLinkWithURLs(String urlScheme, String urlNormal) {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlScheme));
			startActivity(browserIntent);
		} catch (Exception e) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlNormal));
			startActivity(browserIntent);
		}
	}

}
