/*
 * Shows the app's About screen: a fixed HTML text loaded into a WebView, plus two buttons that
 * each ask for confirmation in a dialog before opening a social profile. onCreate wires all views
 * once. Each confirmed choice goes through openLinkWithURLs, which first tries the native app's
 * URL scheme and falls back to the web address when no installed app takes it.
 */
package br.pa.prodepa.kdaberlinda;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class SobreActivity extends BaseActivity {

    WebView webview;
    ImageButton btnTwitter;
    ImageButton btnFacebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sobre);
        webview = (WebView) findViewById(R.id.webViewDescricao);
        // The img src is a relative path, so it is resolved against the base URL passed on the
        // next line.
        String htmlString = "<html><header><style type=\"text/css\">body {font-family: Avenir Light;text-align:center; font-size: 15px; margin: 20px;}</style></header><body><div align=\"center\"><h3 style=\"color:#808080\">Sobre</h3></div><p>A grande festa dos paraenses, o Círio de Nazaré, em Belém do Pará, é também digital: o romeiro pode saber a localização da berlinda durante as procissões de uma forma rápida e eficiente. O Kd a Berlinda? é um sistema georreferenciado, desenvolvido pela Empresa Exemplo de Software (EXEMPLO), pelo qual as coordenadas da berlinda são capturadas por GPS, em tempo real. No aplicativo é possível acompanhar o trajeto percorrido e o tempo de cada procissão.</p><br/><div align=\"center\"><img style=\"width: 70%\" src=\"logo_prodepa_gov.png\" alt=\"imagem\"/></div></body></html>";

        webview.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "utf-8", null);
        // A transparent background lets the layout behind the WebView show through instead of a
        // plain page background.
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("http://")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });

        btnTwitter = (ImageButton) findViewById(R.id.btnTwitter);
        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is built on the activity rather than the application context, since a
                // dialog needs an activity window. The "Não" handler is empty, so that button only
                // dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(SobreActivity.this)
                        .setTitle("Kd a Berlinda?")
                        .setMessage("Você deseja visitar o Twitter do \"Kd a Berlinda?\"")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The first URL targets the installed app's profile screen. The
                                // second is the web address used when no app handles the first.
                                openLinkWithURLs("twitter://user?screen_name=exemploapp",
                                        "https://www.twitter.com/exemploapp");

                            }
                        }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });

        btnFacebook = (ImageButton) findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(SobreActivity.this)
                        .setTitle("Kd a Berlinda?")
                        .setMessage("Você deseja visitar o Facebook do \"Kd a Berlinda?\"")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openLinkWithURLs("fb://page/000000000000000",
                                        "https://www.facebook.com/exemploapp");
                            }
                        }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Tries the app-specific scheme first. If no installed activity handles it, startActivity
     * throws ActivityNotFoundException, and the catch opens the plain web URL instead.
     */
    protected void openLinkWithURLs(String urlScheme, String urlNormal) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme));
            startActivity(browserIntent);
        } catch (Exception e) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNormal));
            startActivity(browserIntent);
        }
    }
}
