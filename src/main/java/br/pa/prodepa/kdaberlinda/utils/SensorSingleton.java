/*
 * Drives the location sensor: startSensor checks the GPS provider, the "sensorAtivado" preference
 * and the fine and coarse location permissions, then starts LocationService directly, asks for
 * permission, or offers the system location settings. The public static activity must be set
 * before any method runs, since every system call, dialog and preference read goes through it.
 * stopSensor clears the preference and service state and broadcasts ATUALIZAR_BOTOES so listening
 * screens refresh. getServiceStatus queries the alert endpoint through WebService and reports to a
 * DefaultCallback.
 */
package br.pa.prodepa.kdaberlinda.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import br.pa.prodepa.kdaberlinda.R;
import br.pa.prodepa.kdaberlinda.models.Proximidade;
import br.pa.prodepa.kdaberlinda.services.LocationService;
import br.pa.prodepa.kdaberlinda.webservice.DefaultCallback;
import br.pa.prodepa.kdaberlinda.webservice.WebService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SensorSingleton implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static SensorSingleton instance;
    /**
     * Shared by the single instance and by the dialog listeners; replacing it redirects all later
     * dialogs and service calls.
     */
    public static Activity activity;
    /**
     * Request code tying requestPermissions to the matching case in onRequestPermissionsResult.
     */
    private final static int CURRENT_LOCATION_PERMISSIONS = 1;

    /**
     * Synchronized lazy creation, so one instance serves the whole process.
     */
    public synchronized static SensorSingleton getInstance(){
        if(instance == null){
            instance = new SensorSingleton();
        }

        return instance;
    }

    public void startSensor(){
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // An absent key reads as false, so the first run goes through askForPermission.
        boolean isSensorAtivado = SharedPrefUtils.getBooleanPreference(activity, "sensorAtivado", false);

        // Example: GPS on, sensorAtivado false gives askForPermission; GPS on, sensorAtivado true,
        // service stopped, permissions granted starts the service with no dialog; sensorAtivado
        // true but service running or permission missing does nothing.
        if(isGPSEnabled) {
            if (isSensorAtivado && !LocationService.IS_SERVICE_RUNNING) {
                if (isPermissionsGranted()) {
                    Intent locationIntent = new Intent(activity, LocationService.class);
                    activity.startService(locationIntent);
                }
            } else if (!isSensorAtivado){
                // IF FOR OS CELL NÃO ATIVOS DE PRIMEIRA...
                askForPermission();
            }
        } else {
            // The positive button opens the system location settings; the negative one only
            // dismisses.
            new AlertDialog.Builder(activity)
                    .setTitle("Kd a Berlinda?")
                    .setMessage(R.string.sensor_negado)
                    .setPositiveButton("Ajustes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivity(callGPSSettingIntent);
                        }
                    })
                    .setNegativeButton("Sair", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which){

                        }
                    }).show();
        }
    }

    public void stopSensor(){
        // PARA O SERVIÇO DE LOCALIZAÇÃO
        SharedPrefUtils.setBooleanPreference(activity, "sensorAtivado", false);
        // Stop service
        activity.stopService(new Intent(activity, LocationService.class));
        // Cleared here as well so a later startSensor is not skipped by its IS_SERVICE_RUNNING
        // check.
        LocationService.IS_SERVICE_RUNNING = false;
        SharedPrefUtils.removePreferenceForKey(activity, "tempoServico");
        SharedPrefUtils.removePreferenceForKey(activity, "ultimoStatus");
        // Sent through the application context so any registered BroadcastManager listening for
        // this action updates.
        BroadcastManager.sendMessage(BroadcastManager.ATUALIZAR_BOTOES, activity);
    }

    /**
     * Both permissions must be granted; if either is missing, both are requested together.
     */
    protected void askForPermission(){
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // The system reports the result to the activity, so this object's
            // onRequestPermissionsResult runs from that path only if the activity passes the call
            // on.
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION},
                    CURRENT_LOCATION_PERMISSIONS);
        } else {
            // When both are already granted, the handler is called directly with null arrays,
            // which it never reads.
            onRequestPermissionsResult(CURRENT_LOCATION_PERMISSIONS, null, null);
        }
    }

    /**
     * True only when fine and coarse location are both granted.
     */
    public boolean isPermissionsGranted(){
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The arrays are ignored; the outcome is taken from a fresh isPermissionsGranted check, so
        // a direct call and a system callback behave the same.
        switch (requestCode) {
            case CURRENT_LOCATION_PERMISSIONS: {
                if (isPermissionsGranted()) {
                    // Granted: the user confirms activation, and only "Ativar sensor" starts
                    // LocationService.
                    new AlertDialog.Builder(activity)
                            .setTitle("Kd a Berlinda?")
                            .setMessage("Ao ativar o sensor de proximidade, voc\u00ea poder\u00e1 ser avisado(a) quando a berlinda estiver pr\u00f3xima. Deseja ativar? Aten\u00e7\u00e3o: A utiliza\u00e7\u00e3o do sensor pode aumentar significativamente o consumo da bateria.")
                            .setPositiveButton("Ativar sensor", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    Intent locationIntent = new Intent(activity, LocationService.class);
                                    activity.startService(locationIntent);
                                }
                            })
                            .setNegativeButton("N\u00e3o", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which){

                                }
                            }).show();
                } else {
                    // Permission denied: offer to open the location settings
                    new AlertDialog.Builder(activity)
                            .setTitle("Kd a Berlinda?")
                            .setMessage(R.string.sensor_negado)
                            .setPositiveButton("Ajustes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    activity.startActivity(callGPSSettingIntent);
                                }
                            })
                            .setNegativeButton("Sair", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                }
                            }).show();
                }
                return;
            }
        }
    }

    public void getServiceStatus(final DefaultCallback callback){
        // Fixed longitude and latitude strings are sent as the long and lat query parameters.
        Call<Proximidade> call = WebService.getInstance().getService().enviarLocalizacao("-48.000123", "-1.000123");
        // enqueue runs the request asynchronously; on Android, Retrofit delivers these callbacks
        // on the main thread.
        call.enqueue(new Callback<Proximidade>() {
            @Override
            public void onResponse(Call<Proximidade> call, Response<Proximidade> response) {
                // Only status 200 counts as success; any other HTTP code, including other 2xx
                // codes, goes to onFailure with the same message.
                if (response.code() == 200) {
                    Proximidade resposta = response.body();
                    callback.onSuccess(resposta);
                } else {
                    callback.onFailure("Falha ao realizar o Login.");
                }
            }

            @Override
            public void onFailure(Call<Proximidade> call, Throwable t) {
                Log.e("onFailure", t.toString());
                t.printStackTrace();
                callback.onFailure("Falha ao realizar o Login.");
            }
        });
    }
}
