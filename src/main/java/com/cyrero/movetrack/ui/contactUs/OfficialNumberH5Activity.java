/*
 * Builds a full-screen WebView page: the back image runs onBackPressed, the view gets JavaScript,
 * DOM storage and wide-viewport fitting, and then the localized address loads. The WebViewClient
 * is set before loadUrl, so the first load and any redirect already pass through it.
 */
package com.cyrero.movetrack.ui.contactUs;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.ui.BaseHandlerActivity;

/**
 * Web page with the official service numbers. The address is the string resource
 * official_number_url, so each language can give its own page.
 */
public class OfficialNumberH5Activity extends BaseHandlerActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_number);
        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> onBackPressed());
        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // With both settings the page's viewport meta tag is honoured and the page is zoomed out
        // to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        String url = getString(R.string.official_number_url);
        Logger.d("OfficialNumberH5Activity", "url =" + url);
        // Every link loads in this same view, as on the help page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this view
                // instead of handing it to a browser app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }
}
