/*
 * Opens MainActivity when the user taps a Parse push notification, replacing the base receiver's
 * open handling. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
 * non-activity context.
 */
package br.pa.prodepa.kdaberlinda.receivers;

import android.content.Context;
import android.content.Intent;

import br.pa.prodepa.kdaberlinda.MainActivity;

import com.parse.ParsePushBroadcastReceiver;

public class Receiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushOpen(Context context, Intent intent){
        Intent openIntent = new Intent(context, MainActivity.class);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openIntent);
    }
}
