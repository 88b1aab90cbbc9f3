/*
 * Checks that the push-open broadcast makes the app start MainActivity with
 * FLAG_ACTIVITY_NEW_TASK.
 */
package br.pa.prodepa.kdaberlinda;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    @Test
    public void openingAPushStartsTheMainScreenInANewTask() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers, and idling the main looper delivers
        // the broadcast before the started activity is read.
        app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainActivity.class), started.getComponent());
        // Masking with the flag tests only that bit, so other flags on the intent cannot fail the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
