/*
 * Checks the consent screen that stands between the login screen's register button and
 * RegisterActivity. The first test follows the policy link into the web view and cancels with two
 * presses of back, which gives result 103. It then agrees on a fresh copy, which gives result 101,
 * and hands that result to the login screen, which must open registration. The second test checks
 * that a mailto link with no app to handle it leaves the page open.
 */
package com.example.commondataprivacy.dataPrivacy;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.ui.user.LoginActivity;
import com.cyrero.movetrack.ui.user.RegisterActivity;
import com.example.commondataprivacy.R;
import com.example.commondataprivacy.locale.PrivacyPolicy;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DataPrivacyActivityTest extends AppTest {

    /** Register on the login screen: the consent text, its policy link, back = cancel, agree = register. */
    @Test
    public void registerAsksForConsent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(com.cyrero.movetrack.R.id.login_screen_register).performClick();
        // Started for a result, since the login screen acts on the consent answer.
        Intent consent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(DataPrivacyActivity.class.getName(), consent.getComponent().getClassName());

        DataPrivacyActivity privacy = Robolectric.buildActivity(DataPrivacyActivity.class, consent).setup().get();
        TextView link = privacy.findViewById(R.id.data_privacy_three_tv);
        assertTrue(describe(privacy).contains(privacy.getString(R.string.data_privacy_three)));
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        WebView web = privacy.findViewById(R.id.webview);
        assertTrue(web.isShown());
        assertFalse(privacy.findViewById(R.id.data_privacy_ly).isShown());
        assertEquals(PrivacyPolicy.getPrivacyPolicyUrl(privacy), shadowOf(web).getLastLoadedUrl());
        // The first back only closes the web view; the second, below, cancels.
        privacy.onBackPressed();
        assertTrue(privacy.findViewById(R.id.data_privacy_ly).isShown());
        assertFalse(privacy.isFinishing());
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());
        assertEquals(103, shadowOf(privacy).getResultCode());

        // A second screen built from the same intent tests agreeing, since the first one is
        // finishing.
        DataPrivacyActivity again = Robolectric.buildActivity(DataPrivacyActivity.class, consent).setup().get();
        again.findViewById(R.id.agree_tv).performClick();
        assertTrue(again.isFinishing());
        assertEquals(101, shadowOf(again).getResultCode());
        // Robolectric does not pass results between separately built activities, so 101 is handed
        // to the login screen directly.
        shadowOf(login).receiveResult(consent, 101, null);
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMailLinkWithoutAMailAppKeepsThePage() {
        DataPrivacyActivity privacy = Robolectric.buildActivity(DataPrivacyActivity.class).setup().get();
        // With checks on, starting an activity that no app can handle throws, as a mailto link
        // does on a device without a mail app.
        shadowOf(privacy.getApplication()).checkActivities(true);
        WebView web = privacy.findViewById(R.id.webview);
        // True means the web view client took the link itself; the screen must not finish.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:privacy@mail.example"));
        assertFalse(privacy.isFinishing());
    }
}
