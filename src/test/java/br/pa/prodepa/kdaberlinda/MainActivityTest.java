package br.pa.prodepa.kdaberlinda;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public WebServiceRule webService = new WebServiceRule();

    @Test
    public void statusFourDisablesTheService() throws Exception {
        webService.reply(4, "Nenhuma procissão em andamento.", 60);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webService.answer();
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("servicoAtivado", true));
        assertEquals("Sobre", ((Button) activity.findViewById(R.id.btnSobre)).getText().toString());
    }
}
