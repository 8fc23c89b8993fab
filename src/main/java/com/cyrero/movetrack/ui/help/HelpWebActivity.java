/*
 * Opens the help pages in a WebView. The start URL depends on the watch configuration and the
 * device locale. A loading dialog appears on each page start and goes away when the page finishes
 * or after 20 seconds, whichever comes first. Every link is loaded inside the WebView, and PDF
 * links open through an online document viewer.
 */
package com.cyrero.movetrack.ui.help;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.ui.BaseHandlerActivity;
import com.cyrero.movetrack.ui.dialog.LoadingDialog;
import com.cyrero.movetrack.ui.map.WatchConfigManager;

import java.util.Locale;

/**
 * help
 *
 */

public class HelpWebActivity extends BaseHandlerActivity {

    private WebView webView;

    private LoadingDialog loadingDialog;

    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_web_layout);
        backButton = findViewById(R.id.title_bar_left_button);
        backButton.setOnClickListener(v -> onBackPressed());
        webView = findViewById(R.id.help_web_view);
        webView.setInitialScale(25);// The scale of the webpage
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// Make the page can execute javascript code.
        // webSettings.setAppCacheEnabled(true); (removed from the SDK at API 33; the HTTP cache stays on)
        webSettings.setDomStorageEnabled(true);// Open the DOM storage
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);// Set support zoom function
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);

        // When offline, the cache is used whenever it has a copy, so pages seen before can still
        // open.
        if (KidsWatchApp.getInstance().isNetworkAvailable()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        Locale locale = CommonUtil.getLocale();

        String language = locale.getLanguage();
        String country = locale.getCountry();
        // A country is added with "-r", as in "es" plus "MX" giving "es-rMX"; an empty country
        // gives just "es".
        String localeName = language + (country.trim().length() > 0 ? "-r" + country : country);
        Logger.d("HelpWebActivity", "language =" + language);
        String url;
        boolean latamCustomized = WatchConfigManager.getInstance().getConfig().isLATAMCustomized();
        boolean dtCustomized = WatchConfigManager.getInstance().getConfig().isDtCustomized();

        // The LATAM check wins over dt. Only the LATAM page uses the full locale name; the other
        // two use the language alone, for example "de" giving mk20x_um_de.html for dt.
        if (latamCustomized) {
            url = "http://www.watch-help.example/tracker/help/index.html#"+ localeName;
        }
        else if(dtCustomized){
            url = String .format("http://www.watch-help.example/help/Project/mk20x/dt/um_pdf/mk20x_um_%s.html",language);
        }else {
            url = "http://www.watch-help.example/tracker/help/index.html?version=general#"+ language;
        }

        webView.loadUrl(url);
        webView.setWebViewClient(new HelpWebViewClient());
    }

    /**
     * Clearing the field makes the next showLoading build a new dialog, and it makes older
     * timeouts stop matching.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.hide();
            loadingDialog = null;
        }
    }

    private void showLoading() {
        // A dialog that is still showing is reused rather than stacked.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (null != loadingDialog && !isFinishing()) {
            loadingDialog.show();
        }
        // Each page start begins a 20000 ms wait, polled every 100 ms, after which the dialog shown
        // here is dismissed on the main thread even if the page never finished.
        final LoadingDialog shown = loadingDialog;
        final Runnable timeout = () -> {
            // The timer acts only if the field still holds the dialog that was current when it
            // started, so a stale timer never closes a newer dialog.
            if (loadingDialog == shown) dismissLoading();
        };
        new Thread(() -> {
            long start = System.currentTimeMillis();
            while (System.currentTimeMillis() - start < 20000) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    runOnUiThread(timeout);
                }
            }
            runOnUiThread(timeout);
        }).start();
    }

    private class HelpWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For example, ".../guide.pdf" is opened through the viewer. Every branch loads the
            // URL itself and returns true, so the WebView never handles the navigation on its own.
            if (url.endsWith("pdf")) {
                view.loadUrl("https://docs.google.com/viewer?url=" + url);
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }
}
