/*
 * Tests FamilyActivity, the screen that lists a kid's watch contacts, end to end against the test
 * server through the real ApiClient. family() builds the family on the server: anna logs in and
 * adds a watch, then each follower logs in and adds himself as a contact. Each user's id and token
 * go into sessions, so as() can switch the saved login without logging in again. open() loads the
 * kid list, starts the screen and waits for it to be ready. tap, type, toast and confirm then
 * drive the screen like a user, while kid() and contact() read the server's JSON to see what was
 * saved. family() must run before as() and open(), and open() before any view helper.
 */
package com.cyrero.movetrack.ui.familyNumbers;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.MediaUtils;
import com.cyrero.movetrack.dataservice.InfoProviderContract;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.AddContactRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.AddKidRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.LogoutRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.AddKidResponse;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetKidsListResponse;
import com.cyrero.movetrack.ui.kidInfo.QRCodeActivity;
import com.cyrero.movetrack.ui.map.WatchConfigManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FamilyActivityTest extends AppTest {
    private final KidsWatchApp app = (KidsWatchApp) RuntimeEnvironment.getApplication();
    /**
     * Appended to every login name in this test, so "bob" + n is the username shown in rows while
     * the bare name is the relationship.
     */
    private final String n = uniq("");
    /**
     * Maps a bare name to {user id, access token}, read right after that user's login.
     */
    private final Map<String, String[]> sessions = new HashMap<>();
    /**
     * Set by family() and used both for server lookups and for the contact provider's URI.
     */
    private String kidId;
    private FamilyActivity screen;
    /**
     * Both are null until open() runs.
     */
    private ActivityController<FamilyActivity> controller;

    /** anna adds a watch (phone +4911111, "Mum"), bob ("Dad") and the other names follow it. */
    private void family(String... followers) {
        logIn("anna" + n);
        sessions.put("anna", new String[]{app.getAccountUserId(), app.getAccessToken()});
        String imei = imei();
        // anna becomes the watch's admin with relationship "Mum". This makes "Mum" a taken name in
        // the save tests.
        kidId = AppTest.<AddKidResponse>call(cb -> ApiClient.getApi().addKid(new AddKidRequestBody.AddkidRequestBodyBuilder(imei)
                .nickname("Tom").relationship("Mum").phone("+4911111").build(), cb)).getKidId();
        for (String name : followers) {
            logIn(name + n);
            sessions.put(name, new String[]{app.getAccountUserId(), app.getAccessToken()});
            // Each follower adds himself with phone "+49" plus his name's hash and his bare name
            // as relationship, which is why bob's editor shows "bob".
            AppTest.<BaseResponse>call(cb -> ApiClient.getApi().addContact(new AddContactRequestBody(kidId,
                    "+49" + Math.abs(name.hashCode()), name, "", ""), cb));
        }
        // The family is left logged in as anna. Storage and camera are granted so the screen asks
        // for nothing unless a test denies one afterwards.
        as("anna");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private void as(String name) {
        // Rewrites the saved login from sessions; a name that family() did not log in fails here
        // with a NullPointerException.
        CommonUtil.saveLoginSession(app, name + n, sessions.get(name)[0], sessions.get(name)[1], null);
    }

    /** The drawer's "family" row: FamilyActivity without extras, for the current kid. */
    private void open() {
        // The screen, opened without extras, shows the current kid, so the kid list is fetched
        // from the server and index 0 is chosen first.
        KidDataManager.getInstance().setKids(AppTest.<GetKidsListResponse>call(cb -> ApiClient.getApi().getKidsList(cb)).kids);
        KidDataManager.getInstance().setCurrentKidIndex(0);
        controller = Robolectric.buildActivity(FamilyActivity.class).setup();
        screen = controller.get();
        // The screen has its list and its watch config (the emergency number) from the server.
        waitFor(() -> list().getAdapter() != null && WatchConfigManager.getInstance().getConfig().isValid());
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.familyList);
    }

    private View row(int pos) {
        // Throws a NullPointerException when the row at that position is not laid out, because
        // there is then no view holder.
        return list().findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A user taps only what is shown. */
    private void tap(View view) {
        // Asserting isShown first keeps a test from clicking a view a user could not reach.
        assertTrue(view.isShown());
        view.performClick();
        settle();
    }

    private void settle() {
        // Runs main-looper work due within the next 200 ms, so whatever a click posted, fragment
        // changes included, has finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void tap(int id) {
        tap(screen.findViewById(id));
    }

    private String text(int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text shown in view ID, null while the view is not there. */
    private String text(View in, int id) {
        TextView view = in.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Long-presses the row: true when it is picked up for a drag (highlighted). */
    private boolean dragged(int pos) {
        row(pos).performLongClick();
        // Only a row picked up for a drag gets the family_number_item_enter colour. The background
        // must be a ColorDrawable or the cast fails.
        return ((ColorDrawable) row(pos).getBackground()).getColor() == app.getColor(R.color.family_number_item_enter);
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void toast(int text) {
        // Polls until the latest toast's text equals the resource string, since server answers
        // come back asynchronously.
        waitFor(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void confirm() {
        // Goes through tap(), so the dialog's positive button must be shown.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A contact of the watch's own phone book: no app user behind it. */
    private void watchBook(String phone, String relationship) {
        JsonObject book = new JsonObject();
        // Empty user_id, username and profile mark a phone-book entry. The entry is written
        // straight into the server's kid JSON, so the screen only sees it on its next load.
        for (String k : new String[]{"user_id", "username", "profile"}) book.addProperty(k, "");
        book.addProperty("phone", phone);
        book.addProperty("relationship", relationship);
        kid().getAsJsonArray("contacts").add(book);
    }

    private JsonObject kid() {
        return TestApp.server.kid(kidId);
    }

    private JsonObject contact(int i) {
        return kid().getAsJsonArray("contacts").get(i).getAsJsonObject();
    }

    @Test
    public void adminSeesTheWatchContactsAndInvitesByQr() {
        family("bob");
        watchBook("+4933333", "Grandma");
        open();
        // anna, bob and the phone-book entry make three rows, and the contact provider holds the
        // same three for this kid.
        assertEquals(3, list().getAdapter().getItemCount());
        assertTrue(text(row(1), R.id.family_index).contains("bob" + n));
        assertEquals("+4933333", text(row(2), R.id.item_phone));
        try (Cursor rows = app.getContentResolver().query(Uri.withAppendedPath(InfoProviderContract.ContactColumns.CONTENT_URI, kidId), null, null, null, null)) {
            assertEquals(3, rows.getCount());
        }
        // Tapping the state view of a phone-book row starts QRCodeActivity.
        tap(row(2).findViewById(R.id.item_state));
        assertEquals(QRCodeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The entry is removed on the server; only the fragment's pull-to-refresh makes the list
        // drop to two rows.
        kid().getAsJsonArray("contacts").remove(2);
        ((SwipeRefreshLayout.OnRefreshListener) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_placement)).onRefresh();
        waitFor(() -> list().getAdapter().getItemCount() == 2);
        watchBook("+4944444", "Grandpa");
        // Grandpa has been added on the server, but this resume right after a load leaves the list
        // at two rows.
        controller.pause().resume();
        waitFor(() -> list().getAdapter() != null);
        assertEquals(2, list().getAdapter().getItemCount());
        // Backdating the kid's refresh_time stamp by 30 s makes the next resume reload, and the
        // list grows to three.
        app.getSharedPreferences("refresh_time", 0).edit().putLong(kidId, System.currentTimeMillis() - 30000).commit();
        controller.pause().resume();
        waitFor(() -> list().getAdapter().getItemCount() == 3);

        // The invite action starts QRCodeActivity for this kid's id.
        tap(R.id.actionView2);
        Intent qr = shadowOf(app).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(kidId, qr.getStringExtra("kidId"));
        // For the admin, the admin's own row (0) does not pick up for a drag, while a member row
        // (1) does.
        assertFalse(dragged(0));
        assertTrue(dragged(1));
    }

    /** Takes or picks (BUTTON) a photo that the camera or gallery app (ACTION) leaves in FILE. */
    private void photo(int button, String action, File file) throws Exception {
        tap(R.id.family_edit_avatar);
        tap(ShadowDialog.getLatestDialog().findViewById(button));
        // This local shadows the app field: it is the intent sent to the camera or gallery app.
        Intent app = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(action, app.getAction());
        // The 800x600 PNG must exist before the result arrives, since the result only carries its
        // file URI. The crop view shows once the screen has read it.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", file);
        shadowOf(screen).receiveResult(app, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(screen.findViewById(R.id.crop_view).isShown());
    }

    /** The admin's own editor, open on a portrait picked from the gallery. */
    private void pickAdminPortrait() throws Exception {
        // With no followers, the list holds only anna, so row 0 opens her own editor.
        family();
        open();
        tap(row(0));
        photo(R.id.btn_select_photo, Intent.ACTION_GET_CONTENT, new File(app.getCacheDir(), "pick.png"));
    }

    /** The portrait is saved for upload after the screen has gone. */
    @Test
    public void aPortraitSavedAfterTheScreenClosedIsNotUploaded() throws Exception {
        pickAdminPortrait();
        View crop = screen.findViewById(R.id.crop_view);
        // Save is clicked and the screen destroyed straight after. The crop view, captured
        // beforehand, only has to become GONE.
        screen.findViewById(R.id.actionView).performClick();
        controller.pause().stop().destroy();
        waitFor(() -> crop.getVisibility() == View.GONE);
    }

    /** The upload's error answer comes after the screen has gone (the session had ended meanwhile). */
    @Test
    public void aPortraitUploadFailingAfterTheScreenClosedIsDropped() throws Exception {
        pickAdminPortrait();
        // anna's session is ended on the server first, so the upload gets an error answer.
        AppTest.<BaseResponse>call(cb -> ApiClient.getApi().logoutUser(new LogoutRequestBody(sessions.get("anna")[0], ""), cb));
        synchronized (TestApp.server) {   // the server answers once the screen is gone
            // While the server monitor is held, the tap, the wait for the save button to be
            // enabled again and the destroy all happen before any answer.
            tap(R.id.actionView);
            waitFor(() -> screen.findViewById(R.id.actionView).isEnabled());
            controller.pause().stop().destroy();
        }
        // Answers the held requests, delivering the error to a destroyed screen.
        answerPendingRequests();
    }

    @Test
    public void adminEditsAContactAndItsPortrait() throws Exception {
        family("bob");
        watchBook("+4933333", "Grandma");
        open();
        tap(row(1));
        assertEquals("bob" + n, text(R.id.titleTextView));
        assertEquals("bob", text(R.id.family_edit_name));
        type(R.id.family_edit_name, "Papa");

        // Both paths are exercised in turn: the camera writes into the temp_portrait_family file,
        // then a gallery pick is cropped.
        photo(R.id.btn_take_photo, MediaStore.ACTION_IMAGE_CAPTURE, MediaUtils.createFileForUrl("temp_portrait_family"));
        photo(R.id.btn_select_photo, Intent.ACTION_GET_CONTENT, new File(app.getCacheDir(), "pick.png"));

        tap(R.id.actionView);
        // A non-empty profile shows the portrait upload finished. The relationship is then
        // checked, and the phone-book entry must be left unchanged.
        waitFor(() -> !contact(1).get("profile").getAsString().isEmpty());
        assertEquals("Papa", contact(1).get("relationship").getAsString());
        toast(R.string.contact_save_success);
        assertEquals("Grandma", contact(2).get("relationship").getAsString());
    }

    @Test
    public void adminTransfersAdminAndUnbindsAMember() {
        family("bob", "carl");
        open();
        // Row 2 is carl, the last follower added.
        tap(row(2));
        tap(R.id.family_edit_unbind);
        SharedPreferences loads = app.getSharedPreferences("refresh_time", 0);
        // The refresh_time stamp is read before confirming, so a changed stamp proves the list
        // reloaded after the unbind.
        long loaded = loads.getLong(kidId, 0);
        confirm();
        // The screen reloads the list after the unbind; the transfer below waits for that.
        waitFor(() -> contact(2).get("user_id").getAsString().isEmpty() && loads.getLong(kidId, 0) != loaded);
        assertEquals(app.getString(R.string.session_family), text(R.id.titleTextView));

        tap(row(1));
        // Confirming delete on bob's row makes bob admin. The wait is for bob's user id to reach
        // row 0 of the reordered list.
        tap(R.id.family_edit_delete);
        confirm();
        waitFor(() -> ((FamilyNumberAdapter) list().getAdapter()).getItem(0).getUserId().equals(sessions.get("bob")[0]));
        settle();
        assertTrue(text(row(0), R.id.family_index).contains("bob" + n));
        assertEquals(sessions.get("bob")[0], kid().get("admin").getAsString());
        // The admin's row hides its avatar while anna's row, now a member, shows one.
        assertFalse(avatarShown(0));
        assertTrue(avatarShown(1));
    }

    private boolean avatarShown(int pos) {
        return row(pos).findViewById(R.id.family_avator).isShown();
    }

    /** Saves rebind rows on recycled views: each shows its own name, another parent's no status, only the admin's no avatar. */
    @Test
    public void rowsKeepTheirOwnNameAndStatusThroughSaves() {
        family("bob");
        open();
        // bob's row is saved unchanged, and the rebound view must still show bob's own name with
        // no status.
        tap(row(1));
        tap(R.id.actionView);
        toast(R.string.contact_save_success);
        settle();
        assertEquals("bob" + n, text(row(1), R.id.item_name));
        assertFalse(row(1).findViewById(R.id.item_state).isShown());
        assertTrue(avatarShown(1));
        tap(row(0));
        tap(R.id.family_edit_emergency);
        type(R.id.emergency_numbers, "112");
        tap(R.id.actionView);
        toast(R.string.emergency_number_saved);
        screen.onBackPressed();
        settle();
        // After the emergency number is set, the admin row shows a status view again and still no
        // avatar.
        assertTrue(row(0).findViewById(R.id.item_state).isShown());
        assertFalse(avatarShown(0));
    }

    /** A tap between a reload of the list and its next layout finds no row position. */
    @Test
    public void aTapWhileTheListIsRelaidOutDoesNothing() {
        family();
        open();
        View admin = row(0);
        // notifyDataSetChanged leaves the old holder with no adapter position until the next
        // layout, so the click opens no editor fragment.
        list().getAdapter().notifyDataSetChanged();
        admin.performClick();
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.familyNumberContainer));
    }

    /** The ten-second timer of one load leaves the dialog of a later load, still unanswered, up. */
    @Test
    public void anEarlierLoadsTimerLeavesALaterDialogUp() throws Exception {
        family();
        open();
        long opened = System.currentTimeMillis();
        // After 7 s, clearing the refresh_time stamp to 0 makes the next resume start a second
        // load.
        Thread.sleep(7000);
        app.getSharedPreferences("refresh_time", 0).edit().putLong(kidId, 0).commit();
        synchronized (TestApp.server) {   // the server holds the later load's answer
            controller.pause().resume();
            Dialog later = ShadowDialog.getLatestDialog();
            // Past the first timer (10 s from the open), before the later one's.
            Thread.sleep(Math.max(0, opened + 11500 - System.currentTimeMillis()));
            settle();
            assertTrue(later.isShowing());
        }
    }

    @Test
    public void adminSaveRefusesABadPhoneAndATakenName() {
        family("bob");
        // A phone-book entry with phone "112" and no relationship: saving it is refused as an
        // invalid phone, and the editor stays open.
        watchBook("112", "");
        open();
        tap(row(2));
        tap(R.id.actionView);
        toast(R.string.invalid_phone_num);
        assertTrue(screen.findViewById(R.id.family_edit_name).isShown());

        screen.onBackPressed();
        tap(row(1));
        // "Mum" is anna's relationship, so bob's rename is refused and his server record keeps
        // "bob".
        type(R.id.family_edit_name, "Mum");
        tap(R.id.actionView);
        toast(R.string.inputAgainPleaseRelationship);
        assertEquals("bob", contact(1).get("relationship").getAsString());
    }

    @Test
    public void memberRenamesHimselfButCannotActOnOthers() {
        family("bob");
        as("bob");
        open();
        // For a member, the invite action is hidden, no row can be dragged, and the admin's row
        // opens no editor.
        assertFalse(screen.findViewById(R.id.actionView2).isShown());
        assertFalse(dragged(1));
        tap(row(0));
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.familyNumberContainer));

        tap(row(1));
        tap(R.id.family_edit_name);
        // A member edits the name in a separate field confirmed with the IME done action, which
        // copies it into family_edit_name.
        EditText name = screen.findViewById(R.id.setUserNameNick_edit);
        name.setText("Papa");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals("Papa", text(R.id.family_edit_name));
        tap(R.id.actionView);
        toast(R.string.contact_save_success);
        assertEquals("Papa", contact(1).get("relationship").getAsString());

        tap(row(1));
        type(R.id.family_edit_name, "Mum");
        tap(R.id.actionView);
        // A member re-using a taken name gets a different message than the admin does.
        toast(R.string.inputAgainPleaseRelationshipToSetting);
    }

    @Test
    public void phoneChangeNeedsAGoodNumberAndTheRightPassword() {
        family("bob");
        open();
        tap(row(0));
        tap(R.id.family_edit_phone);
        EditText phone = screen.findViewById(R.id.contact_phone);
        EditText password = screen.findViewById(R.id.contact_password);
        // "123" is rejected as a phone number.
        phone.setText("123");
        password.setText("secret1234");
        tap(R.id.actionbar_action);
        toast(R.string.phone_number_illegal);

        phone.setText("+4955555");
        // A wrong password is refused and the phone editor stays open.
        password.setText("wrong");
        tap(R.id.actionbar_action);
        toast(R.string.error_wrong_password);
        assertTrue(phone.isShown());

        password.setText("secret1234");
        tap(R.id.actionbar_action);
        // The accepted number first shows in the editor; the server gets it only after the
        // editor's own save.
        waitFor(() -> "+4955555".equals(text(R.id.family_edit_phone)));
        tap(R.id.actionView);
        waitFor(() -> "+4955555".equals(contact(0).get("phone").getAsString()));
    }

    @Test
    public void aTypedNameOutlivesThePhoneAndEmergencyEditors() {
        family();
        open();
        tap(row(0));
        type(R.id.family_edit_name, "Mama");
        // The phone and emergency editors are opened and left with back. The name typed before
        // each must survive, and the last one is what gets saved.
        tap(R.id.family_edit_phone);
        screen.onBackPressed();
        settle();
        assertEquals("Mama", text(R.id.family_edit_name));
        type(R.id.family_edit_name, "Mami");
        tap(R.id.family_edit_emergency);
        screen.onBackPressed();
        settle();
        tap(R.id.actionView);
        waitFor(() -> "Mami".equals(contact(0).get("relationship").getAsString()));
    }

    @Test
    public void emergencyNumberIsSavedInTheWatchConfig() {
        family();
        // The config is set on the server before open() so the screen loads 110 with it.
        kid().getAsJsonObject("config").addProperty("emergency_number", "110");
        open();
        tap(row(0));
        tap(R.id.family_edit_emergency);
        EditText number = screen.findViewById(R.id.emergency_numbers);
        // A positive height proves the field is laid out, not just marked visible.
        assertTrue(number.isShown() && number.getHeight() > 0);
        assertEquals("110", number.getText().toString());
        number.setText("112");
        tap(R.id.actionView);
        waitFor(() -> "112".equals(kid().getAsJsonObject("config").get("emergency_number").getAsString()));
        toast(R.string.emergency_number_saved);
        // Saving the number returns to the contact editor; the next save there goes back to the
        // family list.
        assertTrue(screen.findViewById(R.id.family_edit_name).isShown());
        tap(R.id.actionView);
        assertEquals(app.getString(R.string.session_family), text(R.id.titleTextView));
    }

    @Test
    public void refusedPermissionsCloseTheScreen() {
        family();
        // Camera is denied after family() granted everything, so opening the screen triggers a
        // permission request.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        open();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        // Only the first asked permission is denied; the rest stay 0, which is PERMISSION_GRANTED.
        // One denial is enough to show the toast and finish the screen.
        results[0] = PackageManager.PERMISSION_DENIED;
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked, results);
        toast(R.string.permission_insufficient);
        assertTrue(screen.isFinishing());
    }
}
