/*
 * Shows the user terms from a bundled HTML asset in a zoomable WebView. onCreate sets up the
 * toolbar and the back button, then builds candidate asset URLs from the app locale. It scans the
 * asset root for those candidates and loads the best match, falling back to userterms.html.
 */
package com.cyrero.movetrack.ui.settings;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.ui.BaseActivity;

import java.io.IOException;
import java.util.Locale;

public class UserTermsActivity extends BaseActivity {

    private ImageView backButton;
    private WebView webView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        toolbar = findViewById(R.id.toolbar) ;
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setDisplayShowTitleEnabled(false);
        }

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();

        // A wide viewport with overview mode fits the page to the screen width, and pinch zoom is
        // allowed while the on-screen zoom controls stay hidden.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);// 设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);// 设置出现缩放工具
        webSettings.setDisplayZoomControls(false);// 取消缩放工具显示
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setTextSize(WebSettings.TextSize.LARGER);

        Locale locale = CommonUtil.getLocale();
        String country = locale.getCountry();
        // Country US becomes rUS, so for English the candidates are userterms_en_rUS.html and
        // userterms_en.html. An empty country leaves region empty, which gives userterms_en_.html.
        String region = country.trim().length() > 0 ? "r" + country : country;
        String regionTerms = String.format("file:///android_asset/userterms_%s_%s.html", locale.getLanguage(), region);
        String languageTerms = String.format("file:///android_asset/userterms_%s.html", locale.getLanguage());
        String termsUrl = "file:///android_asset/userterms.html";

        // Prefer the language and region file, then the language file, else the default one
        AssetManager assets = getAssets();
        try {
            // Lists the files at the asset root; on IOException the default URL stays.
            String[] files = assets.list("");
            for (int i = 0; i < files.length; i++) {
                String path = "file:///android_asset/" + files[i];
                // An exact region match ends the search at once. A language match is only
                // remembered, so a region file later in the list still wins.
                if (path.equals(regionTerms)) {
                    termsUrl = regionTerms;
                    break;
                }
                if (path.contains(languageTerms)) {
                    termsUrl = languageTerms;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        webView.loadUrl(termsUrl);
    }
}
