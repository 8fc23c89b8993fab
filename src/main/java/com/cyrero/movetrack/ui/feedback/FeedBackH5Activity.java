package com.cyrero.movetrack.ui.feedback;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.ui.BaseHandlerActivity;

/**
 * Feedback form, a web page (R.string.feedback_url) whose links stay in this view.
 */
public class FeedBackH5Activity extends BaseHandlerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_web_layout);
        findViewById(R.id.title_bar_left_button).setOnClickListener(v -> onBackPressed());
        WebView webView = (WebView) findViewById(R.id.help_web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.feedback_url));
    }
}
