/*
 * Checks the watch settings screen opened from the map drawer's settings row. Its power page picks
 * a location mode, report period, low power and a sleep window, and saves them into the kid's
 * config on TestApp.server. Stored sleep times are formatted back with TimeUtils.formatTime to
 * show they are kept in the local clock. Further tests cover the default sleep start, the
 * second-generation page that turns low power on at a low battery, and a config load that fails.
 */
package com.cyrero.movetrack.ui.map;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.common.utils.TimeUtils;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import static com.cyrero.movetrack.ui.map.MapActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WatchSettingsActivityTest extends AppTest {

    private static WatchSettingsActivity open(Intent intent) {
        WatchSettingsActivity activity = Robolectric.buildActivity(WatchSettingsActivity.class, intent).setup().get();
        // The page fragment appears only after the config has loaded, so the wait is for both the
        // fragment and its view.
        waitFor(() -> activity.currentFragment != null && activity.currentFragment.getView() != null);
        return activity;
    }

    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        // Confirming with the positive button and then idling the main looper lets the screen's
        // time listener run before the caller goes on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void modePeriodPowerAndSleepAreSavedInTheLocalClock() {
        TimeZone zone = TimeZone.getDefault();
        // The JVM-wide default zone is forced to GMT+5 so that local times differ from UTC, and
        // the finally block restores it for the tests after.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            String kidId = newKid();
            WatchSettingsActivity activity = open(menuRow(openMap(), R.string.settings));
            View page = activity.currentFragment.getView();
            // A kid without the generation_2 feature gets the first power page.
            assertTrue(activity.currentFragment instanceof SavePowerFragment);
            page.findViewById(R.id.accurateLocationLabel).performClick();
            page.findViewById(R.id.periodHalfHour).performClick();
            // Choosing the half-hour period colours part of the report label with a
            // ForegroundColorSpan.
            assertTrue(((Spanned) ((TextView) page.findViewById(R.id.reportLabel)).getText()).getSpans(0, 99, ForegroundColorSpan.class).length > 0);
            page.findViewById(R.id.powerSaver_Controller).performClick();
            activity.findViewById(R.id.save_button).performClick();
            JsonObject config = TestApp.server.kid(kidId).getAsJsonObject("config");
            waitFor(() -> "accurate".equals(config.get("loc_mode").getAsString()));
            // No sleep window was set, so none is written.
            assertEquals("1800 true []", config.get("period") + " " + config.get("low_power") + " " + config.get("sleep_time"));

            // Tapping the icon turns sleep mode on; without it the save does not set sleep.
            page.findViewById(R.id.sleepModeIcon).performClick();
            pickTime(page.findViewById(R.id.sleepModeFrom), 22, 0);
            pickTime(page.findViewById(R.id.sleepModeTo), 7, 30);
            activity.findViewById(R.id.save_button).performClick();
            waitFor(() -> config.get("sleep").getAsBoolean());
            // As the sleep mode screen and the drawer read them: in the local clock.
            JsonArray times = config.getAsJsonArray("sleep_time");
            // The stored values format back to the picked 22:00 and 7:30 under the forced zone, so
            // they were saved as local times.
            assertEquals("22 : 00-7 : 30", TimeUtils.formatTime(times.get(0).getAsLong()) + "-" + TimeUtils.formatTime(times.get(1).getAsLong()));
            assertEquals(activity.getString(R.string.config_saved), ShadowToast.getTextOfLatestToast());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void onlyTheEndTimePickedIsSavedWithTheDefaultStart() {
        String kidId = newKid();
        WatchSettingsActivity activity = open(menuRow(openMap(), R.string.settings));
        // Only the end time is picked here.
        pickTime(activity.currentFragment.getView().findViewById(R.id.sleepModeTo), 6, 45);
        activity.findViewById(R.id.save_button).performClick();
        JsonObject config = TestApp.server.kid(kidId).getAsJsonObject("config");
        waitFor(() -> config.getAsJsonArray("sleep_time").size() == 2);
        JsonArray times = config.getAsJsonArray("sleep_time");
        // The start, never picked, is saved as 21:00.
        assertEquals("21 : 00-6 : 45", TimeUtils.formatTime(times.get(0).getAsLong()) + "-" + TimeUtils.formatTime(times.get(1).getAsLong()));
    }

    @Test
    public void aLowBatteryTurnsTheSecondGenerationsLowPowerOn() {
        String kidId = newKid();
        JsonObject kid = TestApp.server.kid(kidId);
        // The generation_2 feature selects the second power page, and a 15 percent battery reading
        // is what makes that page turn low power on.
        kid.getAsJsonArray("features").add("generation_2");
        kid.addProperty("online", true);
        kid.addProperty("power", 15);
        MapActivity map = openMap();
        // The settings screen opens only after the map shows 15 percent, so the power level is
        // known by then.
        waitFor(() -> "15%".equals(((TextView) map.findViewById(R.id.status_text)).getText().toString()));
        WatchSettingsActivity activity = open(menuRow(map, R.string.settings));
        // The low-power flag on the server is then set without any save being pressed.
        assertTrue(activity.currentFragment instanceof SavePowerFragment2);
        waitFor(() -> kid.getAsJsonObject("config").get("low_power").getAsBoolean());
    }

    @Test
    public void aFailedConfigLoadShowsNoSettings() {
        newKid();
        // The intent is taken while the token is still valid.
        Intent intent = menuRow(openMap(), R.string.settings);
        // The token is replaced only afterwards, so the settings screen's own config load fails.
        ApiClient.setToken("expired");
        // The toast record is reset so that an earlier toast cannot satisfy the wait.
        ShadowToast.reset();
        WatchSettingsActivity activity = Robolectric.buildActivity(WatchSettingsActivity.class, intent).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // A failed load leaves the screen without any page fragment.
        assertNull(activity.currentFragment);
    }
}
