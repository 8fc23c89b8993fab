/*
 * Walks the add-a-watch flows against the test app's fake server: adding a new watch from the kid
 * list, following a watch by invite code, and renaming a kid in check mode. Static helpers are
 * shared with other tests: next takes the next started intent from the application, asserts its
 * screen class and builds that screen, while type, click, toast and text wrap view and resource
 * access. Most tests end by reading the fake server's kid record to confirm what the form sent.
 * Two tests destroy the form before its requests are answered, so the late replies arrive with no
 * screen left.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.cyrero.movetrack.ui.kidInfo.KidListActivityTest.addKid;
import static com.cyrero.movetrack.ui.kidInfo.KidListActivityTest.openList;
import static com.cyrero.movetrack.ui.kidInfo.KidListActivityTest.row;
import static com.cyrero.movetrack.ui.settings.SettingsActivityTest.userWithKids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddNewKidActivityTest extends AppTest {

    /**
     * Consumes the intent, so consecutive calls walk down the queue of started screens; an intent
     * for another class fails the assertion.
     */
    static <T extends Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void grantPermissions() {
        // Grants camera and storage permissions on the application, so screens that check them
        // find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Answers the picker the screen started with a W x H picture. */
    static void pickPicture(Activity host, int w, int h) throws Exception {
        // Always writes to the same cache file, so each pick overwrites the previous picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the last activity started for result with RESULT_OK and the file's URI as data,
        // the shape a picker reply takes.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Every tap is followed by waitFor on an always-true condition; steps that need a specific
        // outcome still wait for it themselves, as the IMEI loop does for each toast.
        waitFor(() -> true);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The identity step (relationship and phone), then Finish. */
    private static void identityAndFinish(AddNewKidActivity add, String relationship, String phone) {
        type(add, R.id.name_edit, relationship);
        type(add, R.id.phone_edit, phone);
        click(add, R.id.nextButton);
        click(add, R.id.finishButton);
    }

    /** The kid list's add button, a new watch, the help pages (first page's title first) skipped: the form for its IMEI. */
    private AddNewKidActivity openAddNewKid() {
        click(openList(), R.id.add_btn);
        click(next(AddDeviceStartActivity.class), R.id.add_new_tracker_btn);
        AddHelpActivity help = next(AddHelpActivity.class);
        assertEquals(text(R.string.label_add_a_kids_device_1), ((TextView) help.findViewById(R.id.toolbar_title)).getText().toString());
        ((ViewPager) help.findViewById(R.id.view_pager)).setCurrentItem(4);
        click(help, R.id.skip_button);
        return next(AddNewKidActivity.class);
    }

    @Test
    public void addNewWatchFromTheKidListAfterRefusingBadInput() throws Exception {
        grantPermissions();
        String taken = imei();
        logIn(uniq("old"));
        addKid("Old", taken); // another parent's watch: only the server knows this IMEI
        logIn(uniq("add"));
        AddNewKidActivity add = openAddNewKid();
        // Each pair is a typed IMEI and the name of the string resource its toast must show:
        // empty, too short, one the fake server does not know, and one already bound to the other
        // account.
        String[][] refused = {{"", "enter_a_valid_imei"}, {"1234", "imei_length_limit"},
                {"12345678901234x", "watch_not_registered"}, {taken, "imei_has_been_associated"}};
        for (String[] c : refused) {
            type(add, R.id.input_kid_imei, c[0]);
            click(add, R.id.nextButton);
            // The resource id is looked up by name at run time, so the table can hold plain names.
            String expected = text(add.getResources().getIdentifier(c[1], "string", add.getPackageName()));
            // Some refusals need a server reply, so the toast is awaited rather than read at once.
            waitFor(() -> expected.equals(toast()));
        }

        String imei = imei();
        type(add, R.id.input_kid_imei, imei);
        click(add, R.id.nextButton);
        // The name field only exists once the IMEI is accepted and the next step is shown.
        waitFor(() -> add.findViewById(R.id.input_kid_name) != null);
        click(add, R.id.nextButton);
        // Next with the name still empty is refused with the no-nickname toast.
        assertEquals(text(R.string.account_no_nickname), toast());
        type(add, R.id.input_kid_name, "Leo");
        click(add, R.id.portrait_edit_view);
        ShadowDialog.getLatestDialog().findViewById(R.id.photos_select).performClick();
        pickPicture(add, 60, 40);
        click(add, R.id.saveButton);
        // Save uploads the picked portrait, and the success toast must appear before the flow
        // moves on.
        waitFor(() -> text(R.string.portrait_changed_succeeded).equals(toast()));
        click(add, R.id.nextButton);
        // The first Next leaves the name step; the second, on the identity step with no
        // relationship typed, is refused.
        click(add, R.id.nextButton);
        assertEquals(text(R.string.input_relationship), toast());
        identityAndFinish(add, "Mum", "+4915100001");
        waitFor(add::isFinishing);

        JsonObject kid = TestApp.server.kid(imei);
        assertEquals("Leo", kid.get("nickname").getAsString());
        assertFalse(kid.get("profile").getAsString().isEmpty());
        JsonObject me = kid.getAsJsonArray("contacts").get(0).getAsJsonObject();
        assertEquals("Mum", me.get("relationship").getAsString());
        assertEquals("+4915100001", me.get("phone").getAsString());
        // Besides the name, portrait and contact, the server record ends with a config holding two
        // sleep_time entries.
        assertEquals(2, kid.getAsJsonObject("config").getAsJsonArray("sleep_time").size());
        assertEquals(text(R.string.create_new_kid_success), toast());
        // The finished form hands over to the kid list, where the new kid is the first row.
        KidListActivity list = next(KidListActivity.class);
        waitFor(() -> row(list, 0) != null);
        assertEquals("Leo", row(list, 0).nameText.getText().toString());
    }

    /** The new-watch form with an IMEI typed and Next tapped, its answers not yet in. */
    private static ActivityController<AddNewKidActivity> imeiSent() {
        grantPermissions();
        logIn(uniq("gone"));
        ActivityController<AddNewKidActivity> form = Robolectric.buildActivity(AddNewKidActivity.class, new Intent()
                .putExtra("request", "add").putExtra("addMethod", text(R.string.label_add_new))).setup();
        type(form.get(), R.id.input_kid_imei, imei());
        form.get().findViewById(R.id.nextButton).performClick();
        return form;
    }

    @Test
    public void anImeiCheckAnsweredAfterTheFormClosedIsDropped() throws Exception {
        // The form is destroyed before answerPendingRequests delivers the reply; the test passes
        // if handling that reply throws nothing.
        imeiSent().pause().stop().destroy();
        answerPendingRequests();
    }

    @Test
    public void anAccountAnswerAfterTheFormClosedIsDropped() throws Exception {
        ActivityController<AddNewKidActivity> form = imeiSent();
        TextView back = form.get().findViewById(R.id.backButton);
        // Waits until the back button reads the Next label, the point after which the reply still
        // pending is the account one the test name refers to.
        waitFor(() -> text(R.string.next).equals(back.getText().toString()));
        form.pause().stop().destroy();
        answerPendingRequests();
    }

    @Test
    public void aNewWatchIsRefusedTheNameOfTheAccountsOnlyKid() {
        grantPermissions();
        userWithKids("one", "Greta");
        AddNewKidActivity add = openAddNewKid();
        type(add, R.id.input_kid_imei, imei());
        click(add, R.id.nextButton);
        waitFor(() -> add.findViewById(R.id.input_kid_name) != null);
        // The name differs from the existing kid's only in letter case and is still refused.
        type(add, R.id.input_kid_name, "GRETA");
        click(add, R.id.nextButton);
        assertEquals(text(R.string.kid_nickname_exist), toast());
    }

    @Test
    public void theKidFormKeepsTheLatestNameAndTheUploadedPortraitWhenComingBackToIt() throws Exception {
        grantPermissions();
        logIn(uniq("bk"));
        AddNewKidActivity add = openAddNewKid();
        type(add, R.id.input_kid_imei, imei());
        click(add, R.id.nextButton);
        waitFor(() -> add.findViewById(R.id.input_kid_name) != null);
        click(add, R.id.portrait_edit_view);
        ShadowDialog.getLatestDialog().findViewById(R.id.photos_select).performClick();
        pickPicture(add, 60, 40);
        click(add, R.id.saveButton);
        waitFor(() -> text(R.string.portrait_changed_succeeded).equals(toast()));
        // Going forward and back twice must keep the last name typed rather than the first.
        for (String name : new String[]{"Leo", "Leon"}) {
            type(add, R.id.input_kid_name, name);
            click(add, R.id.nextButton);
            click(add, R.id.backButton);
        }
        assertEquals("Leon", ((EditText) add.findViewById(R.id.input_kid_name)).getText().toString());
        // portraitUrl is read directly and must name a file that still exists after the round
        // trips.
        assertTrue(new File(add.portraitUrl).exists());
    }

    @Test
    public void anAdminsNewNameInCheckModeIsSentOnceWithTheWatchsTimeZoneAndLanguage() throws Exception {
        grantPermissions();
        logIn(uniq("ck"));
        String imei = imei();
        JsonObject kid = TestApp.server.kid(addKid("Eve", imei));
        // The fake server's config gets a time zone and language, so the saved record can show
        // whether the update carried them.
        kid.getAsJsonObject("config").addProperty("timezone", 5);
        kid.getAsJsonObject("config").addProperty("lang", "de");
        AddNewKidActivity add = Robolectric.buildActivity(AddNewKidActivity.class, new Intent().putExtra("request", "check")
                .putExtra("id", kid.get("kid_id").getAsString()).putExtra("name", "Eve").putExtra("admin", true)
                .putExtra("watch_imei", imei)).setup().get();
        type(add, R.id.input_kid_name, "Eva");
        click(add, R.id.saveButton);
        answerPendingRequests();
        // After every pending reply is answered exactly one toast has appeared, so the save
        // produced a single update.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(text(R.string.account_update_success), toast());
        assertEquals("Eva", kid.get("nickname").getAsString());
        // The record's top-level timezone and lang now equal the config values set above, so the
        // update sent them along with the name.
        assertEquals(5, kid.get("timezone").getAsInt());
        assertEquals("de", kid.get("lang").getAsString());
    }

    /** The invite code the kid's QR code screen shows. */
    static String inviteCode(String kidId, long time) {
        // Example: kid k1 at time 100 gives the text {"kid_id":"k1","time":100}, which is then
        // Base64 encoded without line breaks; time is in seconds, matching the now value used
        // below.
        String json = "{\"kid_id\":\"" + kidId + "\",\"time\":" + time + "}";
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Goes from the kid list's follow button to the form, whose Next starts the scanner for a
     * result. The code is typed into the scanner instead of scanned, and the scanner's result is
     * passed back to the form by hand.
     */
    private static AddNewKidActivity follow(String code) {
        click(openList(), R.id.add_btn);
        click(next(AddDeviceStartActivity.class), R.id.follow_btn);
        AddNewKidActivity add = next(AddNewKidActivity.class);
        click(add, R.id.nextButton);
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(PortraitCaptureActivity.class.getName(), scan.getComponent().getClassName());
        PortraitCaptureActivity scanner = Robolectric.buildActivity(PortraitCaptureActivity.class, scan).setup().get();
        type(scanner, R.id.qr_code_text, code);
        click(scanner, R.id.qr_code_done);
        shadowOf(add).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return add;
    }

    @Test
    public void followAWatchByTheKidsInviteCode() {
        grantPermissions();
        logIn(uniq("mum"));
        String imei = imei();
        String kidId = addKid("Ida", imei);
        QRCodeActivity invite = Robolectric.buildActivity(QRCodeActivity.class, new Intent()
                .putExtra("kidId", kidId).putExtra("kidName", "Ida")).setup().get();
        // The code is read from the QR image that the kid's invite screen draws, not built with
        // inviteCode.
        String code = ImeiQRCodeActivityTest.decode(invite);

        // A second account follows the watch, and its user id is kept so it can be found among the
        // contacts.
        String dad = logIn(uniq("dad"));
        AddNewKidActivity add = follow(code);
        waitFor(() -> add.findViewById(R.id.input_kid_name) != null);
        // An accepted code fills the name field with the kid's existing name.
        assertEquals("Ida", ((EditText) add.findViewById(R.id.input_kid_name)).getText().toString());
        click(add, R.id.nextButton);
        identityAndFinish(add, "Dad", "+4915100002");
        waitFor(add::isFinishing);

        JsonArray contacts = TestApp.server.kid(kidId).getAsJsonArray("contacts");
        // The follower is added after the owner, at contacts index 1.
        assertEquals(dad, contacts.get(1).getAsJsonObject().get("user_id").getAsString());
        assertEquals("Dad", contacts.get(1).getAsJsonObject().get("relationship").getAsString());
        KidListActivity list = next(KidListActivity.class);
        waitFor(() -> row(list, 0) != null);
        assertEquals("Ida", row(list, 0).nameText.getText().toString());
    }

    @Test
    public void expiredUnknownAndFullInviteCodesAreRefused() {
        grantPermissions();
        logIn(uniq("own"));
        String kidId = addKid("Ben", imei());
        JsonArray contacts = TestApp.server.kid(kidId).getAsJsonArray("contacts");
        // Ten extra contacts on top of the owner's make the last follow attempt refused as full.
        for (int i = 1; i <= 10; i++) {
            contacts.add(new JsonParser().parse("{user_id:o" + i + ",relationship:r" + i + ",phone:''}"));
        }
        logIn(uniq("fol"));
        long now = System.currentTimeMillis() / 1000;
        // A code dated 3601 seconds before now is refused as expired, while the same kid at now
        // passes that check and fails only on the full contact list.
        follow(inviteCode(kidId, now - 3601));
        assertEquals(text(R.string.expired_kid_barcode), toast());
        follow("not a code");
        assertEquals(text(R.string.invalidated_qrcode), toast());
        follow(inviteCode("nobody", now));
        // An unknown kid id is refused by the server with its own message text, so that toast is
        // awaited.
        waitFor(() -> "invalid kid_id".equals(toast()));
        follow(inviteCode(kidId, now));
        waitFor(() -> text(R.string.relation_full).equals(toast()));
    }
}
