/*
 * Exercises the settings screen and the SIM card and sleep mode pages it hosts. It also provides
 * shared helpers that other UI tests import. userWithKids logs in a fresh user and registers
 * watches through the API. openSettings builds the screen and waits until its data has loaded and
 * the loading dialog is hidden. click, text and started wrap view taps, label reads and the next
 * started intent. Each test changes a setting by tapping, then checks the config the test server
 * stores for the watch. Adding generation_2 to the watch's features unlocks sleep mode, and
 * clearing its contacts makes a push fail.
 */
package com.cyrero.movetrack.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.common.utils.TimeUtils;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.AddContactRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.AddKidRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.AddKidResponse;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetKidsListResponse;
import com.cyrero.movetrack.ui.kidInfo.ImeiQRCodeActivity;
import com.cyrero.movetrack.ui.kidInfo.SetTimeZoneActivity;
import com.cyrero.movetrack.ui.map.WatchConfigManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jzxiang.pickerview.TimePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and its SIM card and sleep mode pages. */
public class SettingsActivityTest extends AppTest {

    /** Logs a new user in and adds a watch for each nickname through the API; returns the IMEIs. */
    public static String[] userWithKids(String name, String... nicknames) {
        logIn(uniq(name));
        String[] imeis = new String[nicknames.length];
        for (int i = 0; i < imeis.length; i++) {
            // Each watch gets its own IMEI and timezone 2, which the settings page shows as GMT+2.
            imeis[i] = imei();
            AddKidRequestBody kid = new AddKidRequestBody.AddkidRequestBodyBuilder(imeis[i])
                    .nickname(nicknames[i]).watch_number("+4912345").timezone(2).build();
            AppTest.<AddKidResponse>call(cb -> ApiClient.getApi().addKid(kid, cb));
        }
        // Fills KidDataManager from the server's watch list and makes the first watch current,
        // where the screens read the current watch from.
        showKids();
        return imeis;
    }

    private static void showKids() {
        GetKidsListResponse list = call(cb -> ApiClient.getApi().getKidsList(cb));
        KidDataManager.getInstance().setKids(list.kids);
        KidDataManager.getInstance().setCurrentKidIndex(0);
    }

    private static JsonObject config(String imei) {
        return TestApp.server.kid(imei).getAsJsonObject("config");
    }

    /** The drawer's "preferences", once the user, the config and the status have loaded. */
    static SettingsActivity openSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A non-null settings.email means the user has loaded. The loading dialog must also be
        // hidden, meaning the config and status requests are done.
        waitFor(() -> settings.email != null && !loading());
        return settings;
    }

    private static boolean loading() {
        // Treats the latest dialog as the loading dialog, and counts it as loading while its
        // window's decor view is visible. This needs some dialog to have been shown already.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView().getVisibility() == View.VISIBLE;
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private static void click(View view) {
        view.performClick();
        // waitFor with a condition that is already true lets the click's queued work run before
        // the caller checks anything.
        waitFor(() -> true);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static Intent started(Class<?> screen) {
        // Takes the next started activity off the application's queue and fails unless it is the
        // expected screen. Repeated calls walk through the started screens in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void settingsLoadsTheConfigAndPushesTheSwitches() {
        String imei = userWithKids("sam", "Tom")[0];
        SettingsActivity settings = openSettings();
        assertEquals("GMT+2", text(settings, R.id.settings_timezone_text));
        // The watch's owner sees all four rows.
        for (int row : new int[]{R.id.account_layout, R.id.power_save_layout, R.id.simcard_layout, R.id.imei_layout}) {
            assertTrue(settings.findViewById(row).isShown());
        }

        click(settings, R.id.hour24_icon);
        // A former test's late answer may show the same toast: the saved value is awaited too.
        waitFor(() -> "Settings saved".equals(toast()) && !config(imei).get("hour24").getAsBoolean());
        click(settings, R.id.roaming_icon);
        waitFor(() -> config(imei).get("roaming").getAsBoolean());
        click(settings, R.id.roaming_icon);
        // Turning roaming off asks for confirmation, and the dialog's button gives it before the
        // stored value goes back to false.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        waitFor(() -> !config(imei).get("roaming").getAsBoolean());

        click(settings, R.id.imei_layout);
        assertEquals(imei, started(ImeiQRCodeActivity.class).getStringExtra("watch_Imei"));
        // For the owner the timezone row is enabled and passes the stored timezone, 2, to the
        // picker screen.
        assertTrue(settings.findViewById(R.id.timezone_layout).isEnabled());
        click(settings, R.id.timezone_layout);
        assertEquals(2, started(SetTimeZoneActivity.class).getIntExtra("timezone", 0));
    }

    @Test
    public void aFollowerGetsNoWatchRows() {
        String imei = userWithKids("ada", "Tom")[0];
        TestApp.server.kid(imei).getAsJsonArray("features").add("generation_2");
        String kidId = KidDataManager.getInstance().getCurrentKidId();
        // A second user logs in and joins the same watch as a contact, so that user is not the
        // watch's owner. generation_2 was added first, so the sleep mode row stays hidden only
        // because of that role.
        logIn(uniq("bob"));
        AppTest.<BaseResponse>call(cb -> ApiClient.getApi().addContact(new AddContactRequestBody(kidId, "+4955555", "dad", "", ""), cb));
        showKids();

        SettingsActivity settings = openSettings();
        // That user still sees the account row but none of the watch rows.
        assertTrue(settings.findViewById(R.id.account_layout).isShown());
        for (int row : new int[]{R.id.power_save_layout, R.id.simcard_layout, R.id.sleep_mode_layout}) {
            assertFalse(settings.findViewById(row).isShown());
        }
    }

    @Test
    public void aFailedPushClosesTheLoadingDialog() {
        String imei = userWithKids("fay", "Tom")[0];
        SettingsActivity settings = openSettings();
        // An empty contacts array on the stored watch makes the next config push fail.
        TestApp.server.kid(imei).add("contacts", new JsonArray());

        settings.findViewById(R.id.hour24_icon).performClick();
        // The loading dialog shows as soon as the push starts and must be hidden once the failure
        // toast appears.
        assertTrue(loading());
        waitFor(() -> toast() != null);
        assertFalse(loading());
    }

    @Test
    public void theSimCardShowsTheNumberAndSwitchesRoaming() {
        String imei = userWithKids("sim", "Tom")[0];
        SettingsActivity settings = openSettings();
        click(settings, R.id.simcard_layout);
        assertEquals("+4912345", text(settings, R.id.number_textview));
        ImageView icon = simRoamingIcon(settings);
        click(icon);
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button);
        // While the SIM is not marked as allowing roaming, the switch only shows a dialog whose
        // first text child gives the reason.
        assertEquals("Tick that the SIM card allows roaming first.", ((TextView) ((ViewGroup) ok.getParent()).getChildAt(0)).getText().toString());
        ok.performClick();
        // Ticking roaming_check_box lets the next tap save roaming as on.
        click(settings, R.id.roaming_check_box);
        click(icon);
        waitFor(() -> "Settings saved".equals(toast()));
        assertTrue(config(imei).get("roaming").getAsBoolean());

        // Back on the page later, the watch reports roaming on; a tap offers to turn it off.
        settings.onBackPressed();
        click(settings, R.id.simcard_layout);
        ImageView again = simRoamingIcon(settings);
        // On reopening, the page reads roaming from the watch and shows the sworch_on drawable.
        // The tap then asks to confirm turning it off.
        waitFor(() -> shadowOf(again.getDrawable()).getCreatedFromResId() == R.drawable.sworch_on);
        click(again);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        waitFor(() -> !config(imei).get("roaming").getAsBoolean());
    }

    @Test
    public void theSimCardPageLeftBeforeTheRoamingIsSaved() {
        String imei = userWithKids("sip", "Tom")[0];
        SettingsActivity settings = openSettings();
        click(settings, R.id.simcard_layout);
        click(settings, R.id.roaming_check_box);
        // The stand-in answers once the page is gone: it serves no request while it is held.
        synchronized (TestApp.server) {
            // The roaming tap and the back tap both happen while the server is held, so the save
            // is answered only after the page is gone. The save must still be stored, the loading
            // dialog closed and the settings list shown.
            simRoamingIcon(settings).performClick();
            click(settings, R.id.toolbar_back);
        }
        waitFor(() -> config(imei).get("roaming").getAsBoolean() && !loading());
        assertEquals(settings.getString(R.string.settings), text(settings, R.id.toolbar_title));
    }

    /** The SIM page's roaming switch (the settings list under the page has a roaming_icon too). */
    private static ImageView simRoamingIcon(SettingsActivity settings) {
        // Looks up roaming_icon inside the fragment in main_layout, which is the SIM page. A
        // lookup on the activity could return the settings list's icon of the same id instead.
        return settings.getSupportFragmentManager().findFragmentById(R.id.main_layout).getView().findViewById(R.id.roaming_icon);
    }

    @Test
    public void backFromSleepModeShowsTheSettingsList() {
        String imei = userWithKids("sly", "Tom")[0];
        TestApp.server.kid(imei).getAsJsonArray("features").add("generation_2");
        SettingsActivity settings = openSettings();
        click(settings, R.id.sleep_mode_layout);
        click(settings, R.id.toolbar_back);
        // Back from sleep mode shows the settings list again, with its title and the sleep mode
        // row.
        assertEquals(settings.getString(R.string.settings), text(settings, R.id.toolbar_title));
        assertTrue(settings.findViewById(R.id.sleep_mode_layout).isShown());
    }

    private static void pickStart(SettingsActivity settings, int hour, int minute) {
        click(settings, R.id.sleepstart_layout);
        // The picker is a TimePickerDialog fragment tagged All. The first child of its
        // AlertDialog's custom frame is the platform TimePicker, which is set directly and
        // confirmed with the positive button.
        AlertDialog dialog = (AlertDialog) ((TimePickerDialog) settings.getSupportFragmentManager().findFragmentByTag("All")).getDialog();
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        picker.setHour(hour);
        picker.setMinute(minute);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void sleepTimesSavedAfterTheEditPageWasLeft() throws InterruptedException {
        String imei = userWithKids("sid", "Tom")[0];
        TestApp.server.kid(imei).getAsJsonArray("features").add("generation_2");
        SettingsActivity settings = openSettings();
        click(settings, R.id.sleep_mode_layout);
        click(settings, R.id.sleepmode_R1);
        pickStart(settings, 22, 30);
        synchronized (TestApp.server) {
            // action_text saves the picked time. Both taps happen while the server is held, so the
            // save is answered after the edit page has been left.
            click(settings, R.id.action_text);
            click(settings, R.id.toolbar_back);
        }
        answerPendingRequests();
        // The watch config must still hold 22:30 as its first sleep_time entry, and the sleep mode
        // page's title must be shown.
        assertEquals("22 : 30", TimeUtils.formatTime(config(imei).getAsJsonArray("sleep_time").get(0).getAsLong()));
        assertEquals(settings.getString(R.string.sleep_mode_title), text(settings, R.id.toolbar_title));
    }

    @Test
    public void sleepModeSwitchesAndSavesTheTimesPicked() {
        String imei = userWithKids("sue", "Tom")[0];
        TestApp.server.kid(imei).getAsJsonArray("features").add("generation_2");
        SettingsActivity settings = openSettings();
        assertTrue(settings.findViewById(R.id.sleep_mode_layout).isShown());
        click(settings, R.id.sleep_mode_layout);
        // A new watch defaults to 21:00 to 7:00, and switching sleep on stores
        // TimeUtils.getNinePmSeconds() as the start.
        assertEquals("21 : 00 - 7 : 00", text(settings, R.id.time_range));
        click(settings, R.id.sleepmode_switch);
        waitFor(() -> config(imei).get("sleep").getAsBoolean());
        assertEquals(TimeUtils.getNinePmSeconds(), config(imei).getAsJsonArray("sleep_time").get(0).getAsLong());

        click(settings, R.id.sleepmode_R1);
        pickStart(settings, 22, 30);
        assertEquals("22 : 30", text(settings, R.id.sleepstart_text));
        assertTrue(settings.findViewById(R.id.action_text).isShown());
        click(settings, R.id.action_text);
        waitFor(() -> "Saved on the watch".equals(toast()));
        assertEquals("22 : 30", TimeUtils.formatTime(config(imei).getAsJsonArray("sleep_time").get(0).getAsLong()));
        // After saving, the range shows the new start and the save action is hidden again.
        assertEquals("22 : 30 - 7 : 00", text(settings, R.id.time_range));
        assertFalse(settings.findViewById(R.id.action_text).isShown());

        // With contacts cleared, saving 23:00 fails. WatchConfigManager keeps 22:30 and the start
        // row stays shown.
        TestApp.server.kid(imei).add("contacts", new JsonArray());
        click(settings, R.id.sleepmode_R1);
        pickStart(settings, 23, 0);
        click(settings, R.id.action_text);
        waitFor(() -> "Could not save the watch settings".equals(toast()));
        assertEquals("22 : 30", TimeUtils.formatTime(WatchConfigManager.getInstance().getConfig().getSleepStartTime()));
        assertTrue(settings.findViewById(R.id.sleepstart_layout).isShown());
    }
}
