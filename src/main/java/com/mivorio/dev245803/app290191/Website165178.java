/*
 * Builds a WebView in code and turns on JavaScript, DOM storage and databases. Geolocation follows
 * a boolean resource. ChromeClient is attached before the URL from the resources is loaded.
 */
package com.mivorio.dev245803.app290191;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the configured website in a WebView.
 */
public class Website165178 extends SherlockActivity {

    /**
     * Read from the resources in onCreate before the settings use it.
     */
    boolean geolocationEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geolocationEnabled = getResources().getBoolean(R.bool.website_geolocation);
        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(geolocationEnabled);
        webView.setWebChromeClient(new ChromeClient(this));
        setContentView(webView);
        // Loaded last, so the first page already gets these settings and the chrome client.
        webView.loadUrl(getString(R.string.website_url));
    }
}
