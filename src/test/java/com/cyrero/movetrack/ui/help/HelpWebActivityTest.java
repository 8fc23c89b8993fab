/*
 * Checks the help screen reached from the map drawer: the help address it loads follows the
 * features in the kid's watch config, PDF links are reopened through a document viewer, and each
 * page's loading dialog has its own timer. drawerRow builds the drawer menu on a bare activity,
 * taps the row whose title matches, and returns the intent that row started. helpUrl builds a
 * fresh help screen from that intent each time, so each load reflects whatever config the manager
 * holds at that moment.
 */
package com.cyrero.movetrack.ui.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.AddKidRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.AddKidResponse;
import com.cyrero.movetrack.httpservice.requestBody.WatchConfigInfo.WatchConfig;
import com.cyrero.movetrack.ui.map.MenuAdapter;
import com.cyrero.movetrack.ui.map.MenuViewHolder;
import com.cyrero.movetrack.ui.map.WatchConfigManager;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HelpWebActivityTest extends AppTest {

    /** Opens the drawer row with this title and returns the screen it starts. */
    public static Intent drawerRow(int title) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MenuAdapter menu = new MenuAdapter(host);
        menu.loadMenu(false);
        MenuViewHolder row = menu.onCreateViewHolder(new FrameLayout(host), 0);
        // The row position is the title's index in hamburgerTitles, so a title missing from that
        // array gives -1.
        menu.onBindViewHolder(row, Arrays.asList(host.getResources().getStringArray(R.array.hamburgerTitles)).indexOf(host.getString(title)));
        row.itemView.findViewById(R.id.item).performClick();
        // The row starts its screen through the application, so the intent is read from the
        // application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private String helpUrl(Intent start) {
        HelpWebActivity help = Robolectric.buildActivity(HelpWebActivity.class, start).setup().get();
        return shadowOf((WebView) help.findViewById(R.id.help_web_view)).getLastLoadedUrl();
    }

    private void loadConfig(String kidId, String feature) {
        // The feature goes onto the fake server's record of the kid before the reload, so the
        // loaded config carries it.
        TestApp.server.kid(kidId).getAsJsonArray("features").add(new JsonPrimitive(feature));
        WatchConfig before = WatchConfigManager.getInstance().getConfig();
        WatchConfigManager.getInstance().loadWatchConfig(kidId, RuntimeEnvironment.getApplication(), "test", null);
        // Compares by reference against the config held before the load, so this waits for a new
        // config object to arrive.
        waitFor(() -> WatchConfigManager.getInstance().getConfig() != before);
    }

    @Test
    public void helpPageFollowsTheWatchConfig() {
        logIn(uniq("hana"));
        String kidId = AppTest.<AddKidResponse>call(cb -> ApiClient.getApi().addKid(new AddKidRequestBody.AddkidRequestBodyBuilder(
                imei()).nickname("Tom").build(), cb)).getKidId();
        Intent start = drawerRow(R.string.help);
        assertEquals(HelpWebActivity.class.getName(), start.getComponent().getClassName());

        loadConfig(kidId, "custom-other");
        // Features pile up on the same kid across these loads, so each expected address must hold
        // with the earlier features still present.
        assertEquals("http://www.watch-help.example/tracker/help/index.html?version=general#en", helpUrl(start));
        loadConfig(kidId, "custom-dt");
        assertEquals("http://www.watch-help.example/help/Project/mk20x/dt/um_pdf/mk20x_um_en.html", helpUrl(start));
        loadConfig(kidId, "custom-lat");
        HelpWebActivity help = Robolectric.buildActivity(HelpWebActivity.class, start).setup().get();
        WebView web = help.findViewById(R.id.help_web_view);
        assertEquals("http://www.watch-help.example/tracker/help/index.html#en-rUS", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.watch-help.example/guide.pdf");
        // The PDF link is not loaded directly; the client loads a document viewer address that has
        // the link as its url parameter.
        assertEquals("https://docs.google.com/viewer?url=http://www.watch-help.example/guide.pdf", shadowOf(web).getLastLoadedUrl());
    }

    /** The 20-second timer of one page leaves the dialog of a later page, still loading, up. */
    @Test
    public void anEarlierPagesTimerLeavesALaterPagesDialogUp() throws Exception {
        WebView web = Robolectric.buildActivity(HelpWebActivity.class).setup().get().findViewById(R.id.help_web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Times are measured from the start of the first page, whose timer is the one expected to
        // fire.
        long first = System.currentTimeMillis();
        client.onPageStarted(web, "http://www.watch-help.example/a.html", null);
        client.onPageFinished(web, "http://www.watch-help.example/a.html");
        // The second page starts about 7 seconds later, so its own timer ends near 27 seconds,
        // well after the first one.
        Thread.sleep(7000);
        client.onPageStarted(web, "http://www.watch-help.example/b.html", null);
        Dialog later = ShadowDialog.getLatestDialog();
        // Sleeps until 21.5 seconds after the first start, which is past the first timer but short
        // of the second; idling the main looper then runs what that timer posted.
        Thread.sleep(Math.max(0, first + 21500 - System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(later.isShowing());
        client.onPageFinished(web, "http://www.watch-help.example/b.html");
    }
}
