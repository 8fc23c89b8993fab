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
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WatchSettingsActivityTest extends AppTest {

    private static WatchSettingsActivity open(Intent intent) {
        WatchSettingsActivity activity = Robolectric.buildActivity(WatchSettingsActivity.class, intent).setup().get();
        waitFor(() -> activity.currentFragment != null && activity.currentFragment.getView() != null);
        return activity;
    }

    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void modePeriodPowerAndSleepAreSavedInTheLocalClock() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            logIn("watch" + System.nanoTime());
            String kidId = MapActivityTest.addKid("Mia", 52.52, 13.40);
            WatchSettingsActivity activity = open(MapActivityTest.menuRow(MapActivityTest.openMap(), R.string.settings));
            View page = activity.currentFragment.getView();
            assertTrue(activity.currentFragment instanceof SavePowerFragment);
            page.findViewById(R.id.accurateLocationLabel).performClick();
            page.findViewById(R.id.periodHalfHour).performClick();
            Spanned label = (Spanned) ((TextView) page.findViewById(R.id.reportLabel)).getText();
            assertTrue(label.getSpans(0, label.length(), ForegroundColorSpan.class).length > 0);
            page.findViewById(R.id.powerSaver_Controller).performClick();
            activity.findViewById(R.id.save_button).performClick();
            JsonObject config = TestApp.server.kid(kidId).getAsJsonObject("config");
            waitFor(() -> "accurate".equals(config.get("loc_mode").getAsString()));
            assertEquals(1800, config.get("period").getAsInt());
            assertTrue(config.get("low_power").getAsBoolean());
            // No sleep window was set, so none is written.
            assertEquals(0, config.getAsJsonArray("sleep_time").size());

            page.findViewById(R.id.sleepModeIcon).performClick();
            pickTime(page.findViewById(R.id.sleepModeFrom), 22, 0);
            pickTime(page.findViewById(R.id.sleepModeTo), 7, 30);
            activity.findViewById(R.id.save_button).performClick();
            waitFor(() -> config.get("sleep").getAsBoolean());
            // The sleep mode screen and the drawer read them in the local clock.
            assertEquals("22 : 00", TimeUtils.formatTime(config.getAsJsonArray("sleep_time").get(0).getAsLong()));
            assertEquals("7 : 30", TimeUtils.formatTime(config.getAsJsonArray("sleep_time").get(1).getAsLong()));
            assertEquals(activity.getString(R.string.config_saved), ShadowToast.getTextOfLatestToast());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aLowBatteryTurnsTheSecondGenerationsLowPowerOn() {
        logIn("gen2" + System.nanoTime());
        String kidId = MapActivityTest.addKid("Mia", 52.52, 13.40);
        JsonObject kid = TestApp.server.kid(kidId);
        kid.getAsJsonArray("features").add("generation_2");
        kid.addProperty("online", true);
        kid.addProperty("power", 15);
        MapActivity map = MapActivityTest.openMap();
        waitFor(() -> "15%".equals(((TextView) map.findViewById(R.id.status_text)).getText().toString()));
        WatchSettingsActivity activity = open(MapActivityTest.menuRow(map, R.string.settings));
        assertTrue(activity.currentFragment instanceof SavePowerFragment2);
        waitFor(() -> kid.getAsJsonObject("config").get("low_power").getAsBoolean());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedConfigLoadShowsNoSettings() {
        logIn("fail" + System.nanoTime());
        MapActivityTest.addKid("Mia", 52.52, 13.40);
        Intent intent = MapActivityTest.menuRow(MapActivityTest.openMap(), R.string.settings);
        ApiClient.setToken("expired");
        ShadowToast.reset();
        WatchSettingsActivity activity = Robolectric.buildActivity(WatchSettingsActivity.class, intent).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNull(activity.currentFragment);
        activity.findViewById(R.id.save_button).performClick();
    }
}
