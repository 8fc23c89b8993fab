/*
 * Checks the reminder dialog that the update check opens after login. The test server is given a
 * reminder of a chosen type, and building the login screen starts UpdateCheckService. The service
 * is then run by hand, and the activity it starts, if any, is built from its intent. Type 1 gives
 * a forced update dialog whose button opens the app store, type 2 a notice that just closes, and
 * type 0 no dialog.
 */
package com.cyrero.movetrack.ui.reminder;

import android.app.Application;
import android.content.Intent;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.common.DateFormatHelper;
import com.cyrero.movetrack.sync.UpdateCheckService;
import com.cyrero.movetrack.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static com.cyrero.movetrack.ui.settings.SettingsActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReminderDialogActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Seconds since the epoch, the unit of the server's reminder times; the assertion multiplies
     * them by 1000 again for formatting.
     */
    private final long now = System.currentTimeMillis() / 1000;

    /** The screen that the login screen's update check opens for the server's reminder, or null. */
    private ReminderDialogActivity shown(int type) {
        // The reminder runs from a minute ago to an hour ahead. The ##start_time## and
        // ##end_time## markers must come back replaced by those two times in DateFormatHelper's
        // format.
        TestApp.server.setReminder(type, now - 60, now + 3600, "Pause from ##start_time## to ##end_time##.");
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Robolectric does not run started services by itself, so the intent the login screen
        // queued is taken and the service is created and started with it.
        UpdateCheckService check = Robolectric.buildService(UpdateCheckService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(check).isStoppedBySelf());
        Intent next = shadowOf(app).getNextStartedActivity();
        // No started activity means the update check chose to show nothing, which is the expected
        // outcome for type 0.
        return next == null ? null : Robolectric.buildActivity(ReminderDialogActivity.class, next).setup().get();
    }

    /** Titled by its type, its times filled in; a forced update's button opens the store, another's closes; type 0 shows none. */
    @Test
    public void reminderOfTheServerShown() {
        ReminderDialogActivity force = shown(1);
        assertEquals(app.getString(R.string.reminder_title_force_update), text(force, R.id.title));
        assertEquals("Pause from " + DateFormatHelper.getDateFormat().format(new Date((now - 60) * 1000)) + " to "
                + DateFormatHelper.getDateFormat().format(new Date((now + 3600) * 1000)) + ".", text(force, R.id.content));
        // The forced update button starts a view of the app's store page; the other type's button
        // only finishes the dialog.
        force.findViewById(R.id.confirm).performClick();
        assertEquals("market://details?id=com.cyrero.movetrack", shadowOf(force).getNextStartedActivity().getDataString());

        ReminderDialogActivity notice = shown(2);
        assertEquals(app.getString(R.string.reminder_title_notice), text(notice, R.id.title));
        notice.findViewById(R.id.confirm).performClick();
        assertTrue(notice.isFinishing());
        assertNull(shown(0));
    }
}
