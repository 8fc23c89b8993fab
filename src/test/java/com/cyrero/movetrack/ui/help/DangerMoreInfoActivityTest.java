/*
 * Starts the danger info page with a url extra and checks that the web view loads that address. It
 * then checks that mail and phone links go to other apps while plain web links stay in the view,
 * and that the title bar's left button closes the page.
 */
package com.cyrero.movetrack.ui.help;

import android.content.Intent;
import android.webkit.WebView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DangerMoreInfoActivityTest extends AppTest {

    /** The map's danger card starts the page with the danger's web address. */
    @Test
    public void dangerPageHandsMailAndPhoneLinksToOtherApps() {
        String page = "http://danger.example/flood";
        DangerMoreInfoActivity info = Robolectric.buildActivity(DangerMoreInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DangerMoreInfoActivity.class).putExtra("url", page)).setup().get();
        WebView web = info.findViewById(R.id.help_web_view);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // A true return means the web view skips the link: the mail link instead starts a SENDTO
        // intent, and the phone link starts a DIAL intent.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@danger.example"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(info).getNextStartedActivity().getAction());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:112"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(info).getNextStartedActivity().getAction());
        // Ordinary web links return false, so the web view loads them itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://danger.example/map"));

        info.findViewById(R.id.title_bar_left_button).performClick();
        assertTrue(info.isFinishing());
    }
}
