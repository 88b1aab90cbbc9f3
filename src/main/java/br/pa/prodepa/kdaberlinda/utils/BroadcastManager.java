/*
 * Wraps LocalBroadcastManager so an Activity can listen for in-process broadcasts and receive each
 * one through BroadcastManagerCallback. The constructor casts the activity to that interface, so
 * an activity that does not implement it throws ClassCastException; setCallback can later swap the
 * target or pass null to mute delivery. Call create for each action to listen to, and destroy to
 * unregister that single shared receiver. The static sendMessage overloads broadcast without
 * needing an instance.
 */
package br.pa.prodepa.kdaberlinda.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastManager {

    private final Activity activity;
    private BroadcastManagerCallback callback;
    public static final String ATUALIZAR_BOTOES = "updateButtons";
    public static final String ALERT_NOTIFICATION = "notification";

    public BroadcastManager(final Activity activity) {
        this.activity = activity;
        // The default callback is the activity itself; the cast fails at construction time rather
        // than at the first message.
        this.callback = (BroadcastManagerCallback) activity;
    }

    public void setCallback(BroadcastManagerCallback callback) {
        this.callback = callback;
    }

    /**
     * Every call registers the same mMessageReceiver, so destroy removes all actions added this
     * way at once.
     */
    public void create(String message){
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,
                new IntentFilter(message));
    }

    public void destroy(){
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
    }

    public void sendMessage(final String message){
        Intent intent = new Intent(message);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendMessage(final String message, final Activity activity){
        Intent intent = new Intent(message);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendMessage(final String message, final Context context){
        Intent intent = new Intent(message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The caller's intent is reused and its action replaced by message, so its extras reach the
     * receiver, which sees message as getAction.
     */
    public static void sendMessage(final String message, final Context context, final Intent intent){
        intent.setAction(message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null callback drops the broadcast silently; otherwise the action and the whole
            // intent are handed over.
            if(callback != null){
                callback.receiveMessage(intent.getAction(), intent);
            }
        }
    };
}
