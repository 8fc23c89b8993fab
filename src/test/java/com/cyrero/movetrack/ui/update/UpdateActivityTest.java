package com.cyrero.movetrack.ui.update;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.AddContactRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetKidsListResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetVersionResponse;
import com.cyrero.movetrack.ui.map.MapActivityTest;
import com.example.commondataprivacy.dataPrivacy.DataPrivacyActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateActivityTest extends AppTest {

    /** Makes the kid the current one, as a tap in the kid list does. */
    private static void select(String kidId) {
        GetKidsListResponse list = AppTest.<GetKidsListResponse>call(cb -> ApiClient.getApi().getKidsList(cb));
        KidDataManager.getInstance().setKids(list.kids);
        for (int i = 0; i < list.kids.size(); i++) {
            if (list.kids.get(i).kid_id.equals(kidId)) KidDataManager.getInstance().setCurrentKidIndex(i);
        }
    }

    private static AlertDialog confirm() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void yes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits while the clock runs on, a second a step, for the screen's polls. */
    private static void ticking(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void theAppIsComparedWithTheStoreVersionNumberByNumber() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.cyrero.movetrack", 0).edit()
                .putString("STORE_PAGE", "http://127.0.0.1:" + TestApp.server.port() + "/store/apps/details").commit();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        logIn("app" + System.nanoTime());
        MapActivityTest.addKid("Mia", 52.52, 13.40);
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class,
                MapActivityTest.menuRow(MapActivityTest.openMap(), R.string.software_updates)).setup().get();
        assertEquals("Current version: 1.9", ((TextView) activity.findViewById(R.id.current_version_text)).getText().toString());

        TestApp.server.setStoreVersion("1.10");
        activity.findViewById(R.id.update_app_rb).performClick();
        AlertDialog dialog = confirm();
        assertEquals(activity.getString(R.string.update_body), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        yes(dialog);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        TestApp.server.setStoreVersion("1.8");
        activity.findViewById(R.id.check_button).performClick();
        TextView status = activity.findViewById(R.id.app_update_status);
        waitFor(() -> activity.getString(R.string.already_latest_version).equals(status.getText().toString()));
    }

    @Test
    public void theAdminUpgradesTheWatchAfterThePrivacyAgreementAndCanStopIt() {
        logIn("fw" + System.nanoTime());
        String kidId = MapActivityTest.addKid("Mia", 52.52, 13.40);
        TestApp.server.offerWatchVersion(kidId, 2, "Faster");
        select(kidId);
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        TextView version = activity.findViewById(R.id.update_info_title);
        TextView desc = activity.findViewById(R.id.update_info_text);
        yes(confirm());
        assertEquals("Firmware 1", version.getText().toString());
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataPrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        shadowOf(activity).receiveResult(privacy, 101, null);
        JsonObject kid = TestApp.server.kid(kidId);
        waitFor(() -> "0".equals(kid.get("upgrade").getAsString()));
        assertEquals("Updating 0%", version.getText().toString());

        TestApp.server.setUpgradeProgress(kidId, 40);
        ticking(() -> "Updating 40%".equals(version.getText().toString()));
        View bar = activity.findViewById(R.id.update_progressbar);
        bar.performClick();
        waitFor(() -> activity.getString(R.string.update_failed_desc).equals(desc.getText().toString()));
        assertEquals("", kid.get("upgrade").getAsString());

        bar.performClick();
        waitFor(() -> "0".equals(kid.get("upgrade").getAsString()));
        TestApp.server.setUpgradeProgress(kidId, 100);
        ticking(() -> "Firmware 2".equals(version.getText().toString()));
    }

    @Test
    public void onlyTheAdminSeesTheWatchTabAndItsAutoCheckCanBeOff() {
        logIn("admin" + System.nanoTime());
        String kidId = MapActivityTest.addKid("Mia", 52.52, 13.40);
        select(kidId);
        UpdateActivity first = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        first.findViewById(R.id.auto_check_for_updates_toggle).performClick();
        assertFalse(WatchUpdateManager.isAutoCheckEnabled(kidId));
        TestApp.server.offerWatchVersion(kidId, 2, "Faster");
        UpdateActivity second = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        AppTest.<GetVersionResponse>call(cb -> ApiClient.getApi().getWatchVersionInfo(kidId, cb));
        assertEquals("", ((TextView) second.findViewById(R.id.update_info_title)).getText().toString());

        logIn("follower" + System.nanoTime());
        AppTest.<BaseResponse>call(cb -> ApiClient.getApi().addContact(new AddContactRequestBody(kidId, "+4915199999", "Aunt", "", ""), cb));
        select(kidId);
        UpdateActivity follower = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertEquals(View.GONE, follower.findViewById(R.id.update_watch_rb).getVisibility());
        assertTrue(follower.findViewById(R.id.app_update_fragment).isShown());
    }
}
