/*
 * Tests the authorization screens opened from settings. It covers the client list with its edit,
 * check and revoke flow, and the device list of one client. It also covers the switch that turns a
 * device off at once but back on only through a confirm screen, and device deletion for a client
 * of access type 2. The helpers add clients on the server, wait for a list to show an exact row
 * count, read views inside a row, accept the latest alert after checking its text, and read a
 * client's devices straight from the server.
 */
package com.cyrero.movetrack.ui.authorizations;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.responseBody.AuthorizationDeviceResponse;
import com.cyrero.movetrack.httpservice.responseBody.AuthorizationResponse;
import com.cyrero.movetrack.ui.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import static com.cyrero.movetrack.ui.settings.SettingsActivityTest.click;
import static com.cyrero.movetrack.ui.settings.SettingsActivityTest.started;
import static com.cyrero.movetrack.ui.settings.SettingsActivityTest.text;
import static com.cyrero.movetrack.ui.settings.SettingsActivityTest.userWithKids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthorizationsActivityTest extends AppTest {

    /** A client authorized for all of the signed-in user's watches. */
    private static void authorize(String cid, String name, int accessType, boolean expired) {
        // Adds the client on the server under the signed-in user's account id, with the given
        // access type and expired flag.
        TestApp.server.addAuthorization(KidsWatchApp.getInstance().getAccountUserId(), cid, name, accessType, expired);
    }

    private static RecyclerView rows(Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waits for exactly count shown rows, so it also waits for a list to shrink after a
        // delete.
        waitFor(() -> list.getChildCount() == count);
        return list;
    }

    /**
     * Rows are indexed by child position, which is the shown row and not the adapter position.
     */
    private static View in(RecyclerView list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    /**
     * Fails unless the latest dialog shows exactly this message, then presses its positive button.
     */
    private static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static List<AuthorizationDeviceResponse.AuthorizationsDevice> devicesOf(String cid) {
        return AppTest.<AuthorizationDeviceResponse>call(cb -> ApiClient.getApi().getAuthorizationDevice(ApiClient.getAuthString(), cid, cb)).getDevices();
    }

    /** The list from the settings row; with a row number, the devices of that row's client. */
    private static Activity open(int row) {
        // A negative row returns the client list. Otherwise the list must show exactly one client,
        // whose row is tapped to reach its devices.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.authorizations_layout);
        Activity list = Robolectric.buildActivity(AuthorizationsActivity.class, started(AuthorizationsActivity.class)).setup().get();
        if (row < 0) return list;
        rows(list, 1).getChildAt(row).performClick();
        return Robolectric.buildActivity(AuthorizationsDeviceActivity.class, started(AuthorizationsDeviceActivity.class)).setup().get();
    }

    @Test
    public void theListShowsTheClientsAndRevokesTheCheckedOnes() {
        userWithKids("eve", "Tom");
        authorize("c1", "Finder", 1, false);
        authorize("c2", "Tracer", 1, false);
        // c3 is expired: its row shows the expired mark, and tapping it starts nothing.
        authorize("c3", "Old", 1, true);
        Activity auth = open(-1);
        RecyclerView list = rows(auth, 3);
        // Client names are shown in square brackets.
        assertEquals("[Finder]", ((TextView) in(list, 0, R.id.tv_name)).getText().toString());
        assertTrue(in(list, 2, R.id.tv_expired).isShown());
        list.getChildAt(2).performClick();
        assertNull(shadowOf(auth.getApplication()).getNextStartedActivity());

        // The edit button reads Cancel in edit mode, Confirm once a row is checked, and Revoke
        // again after the revoke.
        click(auth, R.id.btn_edit);
        assertEquals("Cancel", text(auth, R.id.btn_edit));
        in(list, 0, R.id.check_box).performClick();
        assertEquals("Confirm", text(auth, R.id.btn_edit));
        click(auth, R.id.btn_edit);
        confirm("Revoke the authorization of Finder?");
        assertEquals("[Tracer]", ((TextView) in(rows(auth, 2), 0, R.id.tv_name)).getText().toString());
        assertEquals("Revoke", text(auth, R.id.btn_edit));
        // The server still lists Tracer and the expired Old, so only Finder was revoked.
        assertEquals(2, AppTest.<AuthorizationResponse>call(cb -> ApiClient.getApi().getAuthorizationList(ApiClient.getAuthString(), cb)).getClients().size());
    }

    /** Checks the first row, then scrolls it out of sight: its view then shows a later row. */
    private static void checkTheFirstAndScrollToTheEnd(RecyclerView list) {
        waitFor(() -> list.getChildCount() > 0);
        in(list, 0, R.id.check_box).performClick();
        // Scrolling 10000 pixels moves well past the last row, so the checked row's view is
        // recycled for a later one.
        list.scrollBy(0, 10000);
    }

    @Test
    public void aClientCheckedAndScrolledAwayShowsOnNoOtherRow() {
        userWithKids("ivy", "Tom");
        // Twelve clients are more than the list shows at once, so scrolling recycles row views.
        for (int i = 0; i < 12; i++) authorize("c" + i, "Client" + i, 1, false);
        Activity auth = open(-1);
        RecyclerView list = auth.findViewById(R.id.recycler_view);
        click(auth, R.id.btn_edit);
        checkTheFirstAndScrollToTheEnd(list);
        // No visible row may inherit the check, since the checked client has scrolled away.
        for (int row = 0; row < list.getChildCount(); row++) {
            assertFalse(((CheckBox) in(list, row, R.id.check_box)).isChecked());
        }
    }

    @Test
    public void aDeviceCheckedAndScrolledAwayStaysSelected() {
        // Twelve kids with the same name give the client twelve devices, enough to scroll.
        userWithKids("liv", Collections.nCopies(12, "Tom").toArray(new String[0]));
        authorize("c2", "Sharer", 2, false);
        Activity devices = open(0);
        checkTheFirstAndScrollToTheEnd(devices.findViewById(R.id.recycler_view));
        // The edit button stays enabled, so the checked device is still selected after its row has
        // left the screen.
        assertTrue(devices.findViewById(R.id.btn_edit).isEnabled());
    }

    @Test
    public void aDeviceIsSwitchedOffAndOnlyOnAgainWhenConfirmed() {
        userWithKids("dan", "Tom", "Ann");
        authorize("c1", "Finder", 1, false);
        Activity devices = open(0);
        // With access type 1 the rows carry switches, which are on for authorized devices.
        assertTrue(((CheckBox) in(rows(devices, 2), 0, R.id.item_switch)).isChecked());
        in(rows(devices, 2), 0, R.id.item_switch).performClick();
        // Switching a device off updates the server without a confirm screen.
        waitFor(() -> !devicesOf("c1").get(0).isAuthorized());

        for (boolean allow : new boolean[]{false, true}) {
            // Switching a device on opens the confirm screen, which names the kid and the asking
            // client. Back leaves the device off, and check_yes turns it on.
            in(rows(devices, 2), 0, R.id.item_switch).performClick();
            Intent request = started(AuthorizationsConfirmActivity.class);
            Activity confirm = Robolectric.buildActivity(AuthorizationsConfirmActivity.class, request).setup().get();
            assertEquals("Tom", text(confirm, R.id.tv_name));
            assertTrue(text(confirm, R.id.tv_tip).startsWith("Finder asks"));
            if (allow) {
                click(confirm, R.id.check_yes);
                waitFor(confirm::isFinishing);
            } else {
                confirm.onBackPressed();
            }
            // The result is handed back to the list by hand, because Robolectric does not route it
            // between these two built activities.
            shadowOf(devices).receiveResult(request, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
            assertEquals(allow, ((CheckBox) in(rows(devices, 2), 0, R.id.item_switch)).isChecked());
            assertEquals(allow, devicesOf("c1").get(0).isAuthorized());
        }
    }

    @Test
    public void devicesOfAFullAccessClientAreDeleted() {
        userWithKids("zoe", "Tom", "Ann", "Max");
        authorize("c2", "Sharer", 2, false);
        Activity devices = open(0);
        View sure = devices.findViewById(R.id.btn_edit);
        // The delete button stays disabled until a row is checked.
        assertFalse(sure.isEnabled());
        in(rows(devices, 3), 2, R.id.check_box).performClick();
        assertTrue(sure.isEnabled());
        click(devices, R.id.btn_edit);
        // Checking the third row, Max, and confirming deletes only that device. Two rows remain,
        // the button is disabled again, and the server lists two devices.
        confirm("Stop sharing Max?");
        rows(devices, 2);
        assertFalse(sure.isEnabled());
        assertEquals(2, devicesOf("c2").size());
    }
}
