/*
 * Shows the privacy policy in a WebView under a toolbar whose back image closes the screen. The
 * address comes from PrivacyPolicy.getPrivacyPolicyUrl for this context and is logged before it is
 * loaded.
 */
package com.cyrero.movetrack.ui.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.ui.BaseHandlerActivity;
import com.example.commondataprivacy.locale.PrivacyPolicy;

public class PrivacyPolicyActivity extends BaseHandlerActivity {

    private Toolbar toolbar;
    private ImageView backButton;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(v-> onBackPressed());

        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // With a wide viewport and overview mode, the page is laid out at its own width and then
        // zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // Used only when the page itself does not declare an encoding.
        webSettings.setDefaultTextEncodingName("UTF-8");

        String path = PrivacyPolicy.getPrivacyPolicyUrl(PrivacyPolicyActivity.this);

        Logger.d("getLanguagePath","path ="+path);
        webView.loadUrl(path);
    }
}
