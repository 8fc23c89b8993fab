/*
 * Checks where each row of the about screen leads. The official number and privacy rows open web
 * view screens whose URLs come from string resources, and the website row fires a view intent. The
 * user terms screen picks its bundled HTML asset by the default locale: the English file for the
 * US and the plain file for Japan.
 */
package com.cyrero.movetrack.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.LocaleList;
import android.webkit.WebView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.ui.contactUs.OfficialNumberH5Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

import static com.cyrero.movetrack.ui.settings.SettingsActivityTest.click;
import static com.cyrero.movetrack.ui.settings.SettingsActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends AppTest {

    /** Starts the screen the intent names and returns the address its web view loaded. */
    private static String pageOf(Intent intent, Class<? extends Activity> screen, int webView) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The shadow records the last URL loaded, so the screen must have loaded its page by the
        // end of setup.
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void aboutOpensNumbersWebsitePrivacyPolicyAndTermsByLocale() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent().putExtra("INTENT_ToFragment", "Contact Us")).setup().get();

        click(about, R.id.official_number_layout);
        // started() also removes the intent from the queue, so the next click's intent is the next
        // one taken.
        assertEquals(about.getString(R.string.official_number_url),
                pageOf(started(OfficialNumberH5Activity.class), OfficialNumberH5Activity.class, R.id.web_view));
        click(about, R.id.browse_website_layout);
        Intent website = shadowOf(about.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://www.company.example/", website.getDataString());
        click(about, R.id.privacy_policy_layout);
        assertEquals(about.getString(R.string.privacy_policy_url),
                pageOf(started(PrivacyPolicyActivity.class), PrivacyPolicyActivity.class, R.id.web_view));

        click(about, R.id.user_terms_layout);
        Intent terms = started(UserTermsActivity.class);
        // The same terms intent is built into a screen twice under two default locales. Each build
        // sees the locale set just before it, because the page is chosen while the screen starts.
        LocaleList.setDefault(new LocaleList(Locale.US));
        assertEquals("file:///android_asset/userterms_en.html", pageOf(terms, UserTermsActivity.class, R.id.webView));
        LocaleList.setDefault(new LocaleList(Locale.JAPAN));
        assertEquals("file:///android_asset/userterms.html", pageOf(terms, UserTermsActivity.class, R.id.webView));
        // The default locale is set back to US so that later tests do not run under the Japanese
        // one.
        LocaleList.setDefault(new LocaleList(Locale.US));
    }
}
