/*
 * Shows a privacy notice whose underlined link swaps the notice layout for a WebView that loads
 * the privacy policy page, and reports the user's choice to the caller as a result code. Result
 * codes and an optional follow-on activity class come from intent extras, which are read first in
 * onCreate. setupWebView runs before bindViews, so webView is assigned before the link's click
 * handler can use it. Back presses step through the web page history, then return to the notice,
 * and only leave the screen from the notice. Agreeing either finishes with agreeCode or starts the
 * follow-on activity and passes its result back unchanged.
 */
package com.example.commondataprivacy.dataPrivacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.commondataprivacy.R;
import com.example.commondataprivacy.locale.PrivacyPolicy;

public class DataPrivacyActivity extends AppCompatActivity {

    /**
     * Read from the "nextActivity" extra; when it is non-null, agreeing starts this class instead
     * of finishing at once. The static start helpers never put this extra.
     */
    private Class nextActivityClass;
    /**
     * Result code for agreeing without a follow-on activity; it defaults to RESULT_OK when the
     * extra is absent.
     */
    private int agreeCode;
    private AlertDialog dialog;
    private LinearLayout privacyLayout;
    private WebView webView;
    /**
     * Result set when the user backs out from the notice view; it defaults to RESULT_CANCELED.
     */
    private int cancelCode;
    /**
     * Set on the first agree tap and never cleared, so further taps do nothing while this activity
     * lives.
     */
    private boolean agreeClicked;

    private void bindViews() {
        privacyLayout = findViewById(R.id.data_privacy_ly);

        TextView agreeTv = findViewById(R.id.agree_tv);
        initPrivacyLink();
    }

    private void initPrivacyLink() {
        TextView privacyLinkTv = findViewById(R.id.data_privacy_three_tv);
        String linkText = getResources().getString(R.string.data_privacy_three);
        SpannableString linkTextSpan = new SpannableString(linkText);

        // The underline covers the whole string, from index 0 to its length, so the entire text
        // reads as one link.
        linkTextSpan.setSpan(new UnderlineSpan(), 0, linkText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Opens the policy only while the WebView is hidden, so a repeated tap does not toggle the
        // views again.
        linkTextSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (webView.getVisibility() == View.GONE) {
                    webView.setVisibility(View.VISIBLE);
                    privacyLayout.setVisibility(View.GONE);
                }
            }

            // The empty override skips ClickableSpan's default link colour and underline, so the
            // look comes only from the UnderlineSpan above.
            @Override
            public void updateDrawState(TextPaint ds) {

            }
        }, 0, linkText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        privacyLinkTv.setMovementMethod(LinkMovementMethod.getInstance());
        privacyLinkTv.setText(linkTextSpan);
    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.data_privacy_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    // Load privacy URL in WebView.
    private void setupWebView() {
        // Wide viewport together with overview mode scales the page to the screen width; pinch
        // zoom is on and the on-screen zoom buttons are hidden.
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setDefaultTextEncodingName("UTF-8");

        String privacyPolicyUrl = PrivacyPolicy.getPrivacyPolicyUrl(this);
        webView.loadUrl(privacyPolicyUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto links go to a mail app through ACTION_SENDTO, if there is one, and every
                // other link stays inside this WebView. Returning true tells the WebView that both
                // cases are already handled here.
                if (url.contains("mailto")) {
                    // If no app handles ACTION_SENDTO the exception is caught and the tap has no
                    // visible effect.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    /**
     * If the user agrees with a follow-on class set, that activity is started with request code 1.
     * Otherwise agreeCode is returned at once.
     */
    public void agreeClick(View view) {
        if (agreeClicked) {
            return;
        }
        agreeClicked = true;
        if (nextActivityClass != null) {
            Intent intent = new Intent(this, nextActivityClass);
            startActivityForResult(intent, 1);
        }else{
            setResult(agreeCode);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used in agreeClick; the follow-on activity's result code
        // becomes this activity's result.
        if(requestCode ==1){
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While the policy page is showing, back first walks the WebView history and then restores
        // the notice; only from the notice does it set cancelCode and leave.
        if(privacyLayout.getVisibility() == View.GONE && webView.getVisibility()==View.VISIBLE){
            if(webView.canGoBack()){
                webView.goBack();
            }else{
                privacyLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        }else {
            setResult(cancelCode);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_privacy);

        readIntentExtras();

        setupToolbar();

        setupWebView();

        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent and its loading is stopped before destroy() is
        // called on it.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }

        if(dialog!=null){
            dialog.dismiss();
            dialog =null;
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        nextActivityClass = (Class) intent.getSerializableExtra("nextActivity");
        // The absent-extra defaults are agreeCode RESULT_OK and cancelCode RESULT_CANCELED.
        agreeCode = intent.getIntExtra("agreeCode", RESULT_OK);
        int disagreeCode = intent.getIntExtra("disagreeCode", RESULT_CANCELED);
        cancelCode = intent.getIntExtra("cancelCode", RESULT_CANCELED);
    }

    /**
     * Both overloads set only the three result-code extras, so a screen opened through them
     * returns agreeCode directly when the user agrees.
     */
    public static void start(Activity activity, int requestCode, int agreeCode, int disagreeCode, int cancelCode) {
        Intent intent = new Intent(activity, DataPrivacyActivity.class);
        intent.putExtra("agreeCode", agreeCode);
        intent.putExtra("disagreeCode", disagreeCode);
        intent.putExtra("cancelCode", cancelCode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Fragment fragment, int requestCode, int agreeCode, int disagreeCode, int cancelCode) {
        Intent intent = new Intent(fragment.getActivity(), DataPrivacyActivity.class);
        intent.putExtra("agreeCode", agreeCode);
        intent.putExtra("disagreeCode", disagreeCode);
        intent.putExtra("cancelCode", cancelCode);
        fragment.startActivityForResult(intent, requestCode);
    }
}
