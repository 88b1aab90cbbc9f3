/*
 * Runs in the background as a started service that streams fused location fixes and reports them
 * to the web service at a throttled rate. onCreate builds the GoogleApiClient and registers a GPS
 * status listener, onStartCommand connects the client, onConnected builds a 3-second high-accuracy
 * request and starts updates, and onDestroy disconnects and unregisters. A fix in
 * onLocationChanged may trigger an upload, whose Proximidade reply sets the next interval and can
 * show a dialog on SensorSingleton.activity and a notification. Shared preferences carry
 * tempoServico, sensorAtivado, servicoAtivado and ultimoStatus between runs.
 */
package br.pa.prodepa.kdaberlinda.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import br.pa.prodepa.kdaberlinda.MainActivity;
import br.pa.prodepa.kdaberlinda.R;
import br.pa.prodepa.kdaberlinda.models.Proximidade;
import br.pa.prodepa.kdaberlinda.utils.BroadcastManager;
import br.pa.prodepa.kdaberlinda.utils.SensorSingleton;
import br.pa.prodepa.kdaberlinda.utils.SharedPrefUtils;
import br.pa.prodepa.kdaberlinda.webservice.WebService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static final String LOG_TAG = "Location Service";

    protected static final String TAG = "location-updates-sample";

    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 3000;

    /**
     * The fastest interval equals the requested one.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS;

    /**
     * Static flag that other classes can read. This service sets it to true on its first fix.
     */
    public static boolean IS_SERVICE_RUNNING = false;

    protected GoogleApiClient mGoogleApiClient;


    /**
     * Represents a geographical location.
     */
    protected Location mCurrentLocation;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    protected LocationRequest mLocationRequest;

    /**
     * Whether location updates are requested once GoogleApiClient connects.
     */
    protected Boolean mRequestingLocationUpdates;

    /**
     * Time of the last upload. It is null until the first fix, which is always uploaded.
     */
    private Date lastTimestamp;

    /**
     * Minimum number of seconds between uploads. It is loaded from preferences with a default of
     * 60 and replaced by each server reply.
     */
    private int tempoServico;

    /**
     * Makes the first-fix work in onLocationChanged run once per service instance.
     */
    private boolean shouldNotifySensorOn = true;

    /**
     * The GPS status listener of this instance, removed again in onDestroy.
     */
    private GpsStatus.Listener gpsStatusListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mRequestingLocationUpdates = true;
        buildGoogleApiClient();
        // Reads the interval saved by an earlier server reply, so throttling continues across
        // service restarts.
        this.tempoServico = SharedPrefUtils.getIntegerPreference(getApplicationContext(), "tempoServico", 60);

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The listener is registered only if fine location permission is granted at creation.
        // Otherwise this instance does not observe GPS-off events.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lm.addGpsStatusListener(gpsStatusListener = new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                    switch (event) {
                        // GPS_EVENT_STOPPED arrives when the GPS engine stops, for example when
                        // location is turned off. The dialog is shown only while sensorAtivado is
                        // true and an activity is available to host it.
                        case GpsStatus.GPS_EVENT_STOPPED:
                            if(SensorSingleton.activity != null){
                                boolean isSensorActive = SharedPrefUtils.getBooleanPreference(SensorSingleton.activity, "sensorAtivado", false);
                            if(isSensorActive) {
                                new AlertDialog.Builder(SensorSingleton.activity)
                                        .setTitle("Kd a Berlinda?")
                                        .setMessage(R.string.sensor_negado)
                                        .setPositiveButton("Ajustes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); // Setting menu
                                                SensorSingleton.activity.startActivity(callGPSSettingIntent);
                                            }
                                        }).setNegativeButton("Sair", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();

                                // Stops the sensor right after showing the dialog, without waiting
                                // for the user's choice.
                                SensorSingleton.getInstance().stopSensor();
                            }
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Sets up the location request with a 3 second interval and high accuracy priority.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        try {
            // A SecurityException, thrown when location permission is missing, is swallowed. In
            // that case no fixes arrive and nothing is reported.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }catch (SecurityException e){}
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The outcome arrives later through onConnected or onConnectionFailed.
            mGoogleApiClient.connect();
        }catch (Exception e){
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed. That calls
        // onStartCommand again, which reconnects the client.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
        // The field is null when permission was missing in onCreate, so nothing was registered to
        // remove.
        if (gpsStatusListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeGpsStatusListener(gpsStatusListener);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");
        // The request is rebuilt on every connection, including reconnects after
        // onConnectionSuspended.
        createLocationRequest();
        // Use the last known location as the initial one if none is available yet.
        if (mCurrentLocation == null) {
            try {
                // getLastLocation can return null when no fix is cached yet.
                mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }catch (SecurityException se){
                se.printStackTrace();
            }
        }

        // onCreate sets this to true and nothing here clears it, so each connection starts
        // updates.
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix replaces mCurrentLocation, including fixes that are not uploaded.
        mCurrentLocation = location;


        Log.e("Location", mCurrentLocation.getLatitude() + " " + mCurrentLocation.getLongitude());

        // On the first fix of this instance, records the sensor as on in preferences and asks the
        // activity to refresh its buttons.
        if(shouldNotifySensorOn) {
            SharedPrefUtils.setBooleanPreference(getApplicationContext(), "sensorAtivado", true);
            shouldNotifySensorOn = false;
            IS_SERVICE_RUNNING = true;
            if(SensorSingleton.activity != null) {
                BroadcastManager.sendMessage(BroadcastManager.ATUALIZAR_BOTOES, SensorSingleton.activity);
            }
        }

        Date currentTimestamp = new Date();


        // diffs stays 0 on the first fix, but the null lastTimestamp still lets that fix be sent.
        // Example with tempoServico 60: a fix 59.9 s after the last upload gives 59900 ms, which
        // toSeconds truncates to 59, so nothing is sent. The fix at 60.2 s gives 60 and is sent.
        // With 3-second updates, an upload goes out on the first fix at or past the interval.
        long diffs = 0;
        if(lastTimestamp != null) {
            diffs = currentTimestamp.getTime() - lastTimestamp.getTime();
        }

        long diffsInSec = TimeUnit.MILLISECONDS.toSeconds(diffs);

        if(lastTimestamp == null || diffsInSec >= tempoServico) {
            // The timestamp moves before the request is made, so a failed upload still waits a
            // full interval before the next attempt.
            lastTimestamp = currentTimestamp;
            String longitude = mCurrentLocation.getLongitude() + "";
            String latitude = mCurrentLocation.getLatitude() + "";

            // The request is sent asynchronously. Retrofit delivers the callback on the Android
            // main thread after this method returns, which is what allows it to show dialogs.
            WebService.getInstance().getService().enviarLocalizacao(longitude, latitude).enqueue(new Callback<Proximidade>() {
                @Override
                public void onResponse(Call<Proximidade> call, Response<Proximidade> response) {
                    Proximidade proximidade = response.body();
                    // An unsuccessful response has no body and is ignored, which leaves
                    // tempoServico unchanged.
                    if (proximidade == null) {
                        return;
                    }

                    // The new interval applies to the next fix in both branches, but it is saved
                    // to preferences only in the non-4 branch.
                    LocationService.this.tempoServico = proximidade.getTempo_servico();

                    // Status 4 stops the sensor, clears servicoAtivado, refreshes the buttons and
                    // shows the server's message. This branch never compares against ultimoStatus.
                    if(proximidade.getStatus() == 4) {
                        SensorSingleton.getInstance().stopSensor();
                        SharedPrefUtils.setBooleanPreference(getApplicationContext(), "servicoAtivado", false);
                        if(SensorSingleton.activity != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SensorSingleton.activity)
                                    .setTitle("Kd a Berlinda?")
                                    .setMessage(proximidade.getResposta())
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            builder.show();
                        }
                        BroadcastManager.sendMessage(BroadcastManager.ATUALIZAR_BOTOES, getApplicationContext());
                        showNotificationWithMessage(proximidade.getResposta());
                    }else{
                        SharedPrefUtils.setIntegerPreference(getApplicationContext(), "tempoServico", tempoServico);
                        // ultimoStatus defaults to -1 when unset and suppresses repeats: the
                        // dialog and notification appear only when the status differs from the
                        // stored one. Example: replies with status 1, 1 and 2 alert on the first
                        // and third only.
                        int lastStatus = SharedPrefUtils.getIntegerPreference(getApplicationContext(), "ultimoStatus", -1);
                        if(proximidade.getStatus() != lastStatus) {
                            lastStatus = proximidade.getStatus();
                            SharedPrefUtils.setIntegerPreference(getApplicationContext(), "ultimoStatus", lastStatus);
                            if(SensorSingleton.activity != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SensorSingleton.activity)
                                        .setTitle("Kd a Berlinda?")
                                        .setMessage(proximidade.getResposta())
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });

                                builder.show();
                            }

                            showNotificationWithMessage(proximidade.getResposta());
                        }

                    }

                }

                @Override
                public void onFailure(Call<Proximidade> call, Throwable t) {
                    Log.e("onFailure", t.toString());
                    t.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
        // Reconnects right away. onConnected then rebuilds the request and restarts updates.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    public void showNotificationWithMessage(String message) {

        // Vibration, lights and sound all use the device defaults.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher).setContentTitle("Kd a Berlinda?").setContentText(message).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 0 makes each new message replace the previous notification instead of
        // adding another.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
