/*
 * Robolectric tests of the update screen, run against TestApp.server, whose store version, offered
 * watch firmware and upgrade progress each test sets before the click that reads it. The tests
 * drive the screen by clicks, confirm its dialogs with yes, and move the paused main looper's
 * clock with ticking so the screen's timed polls run. The first test checks the phone app's
 * version, the second the admin's watch upgrade, and the third which tabs a non-admin sees.
 */
package com.cyrero.movetrack.ui.update;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.AddContactRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.ui.map.MapActivity;
import com.example.commondataprivacy.dataPrivacy.DataPrivacyActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static com.cyrero.movetrack.ui.map.MapActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdateActivityTest extends AppTest {

    /**
     * Waits until the latest dialog is a showing AlertDialog, presses its positive button, then
     * idles the main looper so the work the click posts has run before the caller goes on.
     */
    private static void yes() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run, a second a step, for the screen's polls. */
    private static void ticking(BooleanSupplier condition) {
        // Each try first moves the main looper's clock one second, so delayed polls fire, and only
        // then tests the condition; even a condition that already holds costs one second.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void theAppIsComparedWithTheStoreVersionNumberByNumber() {
        Application app = RuntimeEnvironment.getApplication();
        // The store page preference is pointed at the test server's port, so the version check
        // reads the store version that setStoreVersion sets below.
        app.getSharedPreferences("com.cyrero.movetrack", 0).edit()
                .putString("STORE_PAGE", "http://127.0.0.1:" + TestApp.server.port() + "/store/apps/details").commit();
        // With 1.9 installed, a store version of 1.10 must count as newer (10 is more than 9),
        // although as text "1.10" sorts before "1.9".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        newKid();
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class,
                menuRow(openMap(), R.string.software_updates)).setup().get();
        assertEquals("Current version: 1.9", textOf(activity, R.id.current_version_text));

        TestApp.server.setStoreVersion("1.10");
        activity.findViewById(R.id.update_app_rb).performClick();
        yes();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // Agreeing to update starts a view intent on the market details URI that carries the app's
        // own package name.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + app.getPackageName(), market.getAction() + " " + market.getData());

        // 1.8 is below the installed 1.9, so a manual check ends with the already-latest message.
        TestApp.server.setStoreVersion("1.8");
        activity.findViewById(R.id.check_button).performClick();
        waitFor(() -> activity.getString(R.string.already_latest_version).equals(textOf(activity, R.id.app_update_status)));
    }

    @Test
    public void theAdminUpgradesTheWatchAfterThePrivacyAgreementAndCanStopIt() {
        String kidId = newKid();
        // Version 2, described as "Faster", is offered to the new kid; the map then shows a dialog
        // whose confirmation starts the update screen, built below from the map's started intent.
        TestApp.server.offerWatchVersion(kidId, 2, "Faster");
        MapActivity map = openMap();
        yes();
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        // Every start is logged for results, the map's and this screen's too: wait for the privacy screen's.
        waitFor(() -> DataPrivacyActivity.class.getName().equals(shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        assertEquals("Firmware 1", textOf(activity, R.id.update_info_title));
        // Result code 101 from the privacy screen lets the upgrade go ahead; the server then marks
        // the kid's upgrade field "0" and the title shows 0%.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 101, null);
        JsonObject kid = TestApp.server.kid(kidId);
        waitFor(() -> "0".equals(kid.get("upgrade").getAsString()));
        assertEquals("Updating 0%", textOf(activity, R.id.update_info_title));

        // The server's progress changes only there, so the screen sees 40% only after a poll.
        TestApp.server.setUpgradeProgress(kidId, 40);
        ticking(() -> "Updating 40%".equals(textOf(activity, R.id.update_info_title)));
        View bar = activity.findViewById(R.id.update_progressbar);
        // A click on the bar during an update stops it: the failed text shows and the server's
        // upgrade field is emptied.
        bar.performClick();
        waitFor(() -> activity.getString(R.string.update_failed_desc).equals(textOf(activity, R.id.update_info_text)));
        assertEquals("", kid.get("upgrade").getAsString());

        // A second click starts the upgrade again at "0"; progress 100 then ends it with the new
        // firmware shown in the title.
        bar.performClick();
        waitFor(() -> "0".equals(kid.get("upgrade").getAsString()));
        TestApp.server.setUpgradeProgress(kidId, 100);
        ticking(() -> "Firmware 2".equals(textOf(activity, R.id.update_info_title)));
    }

    @Test
    public void onlyTheAdminSeesTheWatchTab() {
        String kidId = newKid();
        logIn(uniq("follower"));
        // A second logged-in user is linked to the kid as a contact, which does not make them its
        // admin.
        AppTest.<BaseResponse>call(cb -> ApiClient.getApi().addContact(new AddContactRequestBody(kidId, "+4915199999", "Aunt", "", ""), cb));
        openMap();
        // Built without an intent: for a non-admin the watch tab is gone and only the app update
        // part shows.
        UpdateActivity follower = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertEquals(View.GONE, follower.findViewById(R.id.update_watch_rb).getVisibility());
        assertTrue(follower.findViewById(R.id.app_update_fragment).isShown());
    }
}
