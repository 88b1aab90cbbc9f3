/*
 * Receives each local broadcast's action name and its full intent from BroadcastManager.
 */
package br.pa.prodepa.kdaberlinda.utils;

import android.content.Intent;

public interface BroadcastManagerCallback {
    void receiveMessage(final String message, Intent intent);
}
