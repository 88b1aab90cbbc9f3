/*
 * Resolves the launcher from the package's launch intent instead of naming a class, and builds it
 * through setup with that intent. It then alternates 10 ms sleeps with main-looper idling until
 * the servicoAtivado preference appears, and finally walks the window's view tree to print every
 * button's label.
 */
package br.pa.prodepa.kdaberlinda;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host of start.sh, not one of the tests: it launches the manifest's launcher activity under
 * Robolectric as Android would, lets its service status request complete, and prints what the
 * main screen shows and the status that it stored.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The loop runs at most 1000 rounds of 10 ms, about ten seconds. Idling the main looper
        // runs what was posted to it, such as the reply's callback that stores the preference.
        for (int i = 0; i < 1000 && !preferences.contains("servicoAtivado"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Started " + launcher.getSimpleName() + ", its buttons:");
        printButtons(activity.getWindow().getDecorView());
        System.out.println("Service status stored: servicoAtivado="
                + (preferences.contains("servicoAtivado") ? preferences.getBoolean("servicoAtivado", true) : "(no reply)"));
    }

    /**
     * Walks the tree depth-first in child index order. An ImageButton has no text, so its content
     * description is printed instead; any other leaf view prints nothing.
     */
    private static void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof ImageButton) {
            System.out.println("  [" + view.getContentDescription() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
