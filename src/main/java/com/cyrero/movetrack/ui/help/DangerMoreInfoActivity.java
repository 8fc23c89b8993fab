/*
 * Shows a web page from the required "url" extra, with a progress bar visible while each page
 * loads. Links with mailto, tel or a whatsapp prefix go to other apps; any other link stays in the
 * WebView. The back key first walks back through the web history, then destroys the WebView and
 * closes the activity.
 */
package com.cyrero.movetrack.ui.help;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.ui.BaseActivity;

import java.util.Objects;

public class DangerMoreInfoActivity extends BaseActivity {

    private WebView webView;

    private ProgressBar progressBar;

    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_danger_more_info_layout);
        backButton = findViewById(R.id.title_bar_left_button);
        backButton.setOnClickListener(v -> onBackPressed());
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.help_web_view);
        // Starts at 25% scale; together with the wide viewport and overview mode, this fits wide
        // pages on screen.
        webView.setInitialScale(25);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// Make the page can execute javascript code.
        // webSettings.setAppCacheEnabled(true); (removed from the SDK at API 33; the HTTP cache stays on)
        webSettings.setDomStorageEnabled(true);// Open the DOM storage
        // Local file access is switched off, including from file URLs.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBuiltInZoomControls(true);// Set support zoom function
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);

        webView.setWebViewClient(new DangerWebViewClient());

        // A missing "url" extra throws here, during onCreate.
        webView.loadUrl(Objects.requireNonNull(getIntent().getStringExtra("url")));
        webView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                return handleBackKey();
            }
            return false;
        });

    }

    /**
     * Returns true when the key was used to go back in history. Otherwise it tears down and
     * finishes, then returns false so the key event is not consumed. The WebView must not be used
     * after destroy.
     */
    private boolean handleBackKey() {

        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        webView.clearHistory();

        webView.removeAllViews();
        webView.destroy();
        finish();
        return false;
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Progress shows on each page start and hides on each page finish.
     */
    private class DangerWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        /**
         * Checked in order: "mailto" anywhere in the URL, then "tel:" anywhere, then a "whatsapp"
         * prefix. Returning true keeps the WebView from loading the link itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.contains("mailto")) {
                    Uri uri = Uri.parse(url);
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(sendIntent);
                    return true;
                }
                if (url.contains("tel:")) {
                    Intent sendIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(sendIntent);
                    return true;
                }
                if (url.startsWith("whatsapp")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            } catch (Exception e) {
                // Any failure, such as no app to handle the intent, also returns true, so the link
                // is not opened in the page.
                return true;
            }
        }
    }
}
