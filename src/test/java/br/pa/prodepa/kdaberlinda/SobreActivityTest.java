package br.pa.prodepa.kdaberlinda;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SobreActivityTest {

    @Test
    public void showsTheDescriptionWithItsLogoAndOpensLinksOutside() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SobreActivity activity = Robolectric.buildActivity(SobreActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webViewDescricao);

        // The shadow records the last loadDataWithBaseURL call, so this reads exactly what the
        // activity gave the WebView.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("src=\"logo_prodepa_gov.png\""));
        // Decoding the stream proves that the asset named by the page exists and is an image, not
        // just that the HTML mentions it.
        assertNotNull(BitmapFactory.decodeStream(activity.getAssets().open("logo_prodepa_gov.png")));

        // A true result means the client took the link itself instead of letting the WebView
        // navigate; the intent it started is then read from the application's shadow.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.example.org/"));
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.example.org/", link.getDataString());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/x"));

        activity.findViewById(R.id.btnFacebook).performClick();
        // The button first opens a dialog, and its positive button is pressed through
        // MainActivityTest's helper before the started intent is read.
        MainActivityTest.click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("fb://page/000000000000000", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
