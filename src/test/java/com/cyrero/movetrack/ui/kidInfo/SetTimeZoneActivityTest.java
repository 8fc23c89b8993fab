/*
 * Checks that the time zone screen writes its choices into the watch config held by
 * TestApp.server. It writes once on its own at start, then after a zone is picked from its list,
 * then when summer time is switched on. The kid's config is first fetched through
 * WatchConfigManager, which the screen reads. The server's JSON is polled, because each save lands
 * asynchronously.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.ui.map.WatchConfigManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.cyrero.movetrack.ui.kidInfo.AddNewKidActivityTest.click;
import static com.cyrero.movetrack.ui.kidInfo.KidListActivityTest.addKid;
import static com.cyrero.movetrack.ui.kidInfo.KidListActivityTest.openList;
import static com.cyrero.movetrack.ui.kidInfo.KidListActivityTest.row;
import static org.junit.Assert.assertEquals;

public class SetTimeZoneActivityTest extends AppTest {

    @Test
    public void automaticChosenZoneAndSummerTimeGoToTheWatch() {
        logIn(uniq("tz"));
        String kidId = addKid("Fay", imei());
        JsonObject config = TestApp.server.kid(kidId).getAsJsonObject("config");
        // The server's zone is seeded to 5 so that each later write shows up as a change.
        config.addProperty("timezone", 5);
        row(openList(), 0).actionLayout.performClick();
        WatchConfigManager.getInstance().fetchWatchConfig();
        // The screen reads the shared config, so it has to be valid before the screen is built.
        waitFor(() -> WatchConfigManager.getInstance().getConfig().isValid());

        SetTimeZoneActivity screen = Robolectric.buildActivity(SetTimeZoneActivity.class, new Intent()
                .putExtra("timezone", 5).putExtra("summertime", false)).setup().get();
        // The screen starts with zone 5 and summer time off from its extras, yet sends -12 by
        // itself, the automatic choice the test name refers to.
        waitFor(() -> config.get("timezone").getAsInt() == -12);

        click(screen, R.id.rl_daylight);
        // Opening the zone row swaps a list fragment into fragment_container, and that fragment's
        // view is the ListView.
        click(screen, R.id.rl_timezone);
        ListView zones = (ListView) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // The entry at position 14 is the one expected to stand for UTC 3, as both the server
        // value and the label check confirm.
        zones.performItemClick(null, 14, 14);
        waitFor(() -> config.get("timezone").getAsInt() == 3);
        assertEquals("UTC 3", ((TextView) screen.findViewById(R.id.tv_daylight_offbtn)).getText().toString());

        // Tapping the summer time icon is expected to set dst on the server.
        click(screen, R.id.iv_summer_time);
        waitFor(() -> config.get("dst").getAsBoolean());
    }
}
