package com.cyrero.movetrack.ui.reminder;

import android.app.Application;
import android.content.Intent;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.DateFormatHelper;
import com.cyrero.movetrack.httpservice.responseBody.AppReminderResponse;
import com.cyrero.movetrack.sync.UpdateCheckService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static com.cyrero.movetrack.ui.settings.SettingsActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReminderDialogActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final long now = System.currentTimeMillis() / 1000;

    /** The screen the update check opens for a reminder, or null. */
    private ReminderDialogActivity shown(int type, long start) {
        AppReminderResponse reminder = new AppReminderResponse();
        reminder.type = type;
        reminder.start_time = String.valueOf(start);
        reminder.end_time = String.valueOf(now + 3600);
        reminder.reminder = "Pause from ##start_time## to ##end_time##.";
        Robolectric.buildService(UpdateCheckService.class, new Intent().putExtra("ReminderDialogActivity", reminder)).create().startCommand(0, 1);
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : Robolectric.buildActivity(ReminderDialogActivity.class, next).setup().get();
    }

    /** Titled by its type, its times filled in; a forced update's button opens the store, another's closes. */
    @Test
    public void reminderShownAsItsExtraSays() {
        ReminderDialogActivity force = shown(1, now - 60);
        assertEquals(app.getString(R.string.reminder_title_force_update), text(force, R.id.title));
        assertEquals("Pause from " + DateFormatHelper.getDateFormat().format(new Date((now - 60) * 1000)) + " to "
                + DateFormatHelper.getDateFormat().format(new Date((now + 3600) * 1000)) + ".", text(force, R.id.content));
        force.findViewById(R.id.confirm).performClick();
        assertEquals("market://details?id=com.cyrero.movetrack", shadowOf(force).getNextStartedActivity().getDataString());

        ReminderDialogActivity notice = shown(2, now - 60);
        assertEquals(app.getString(R.string.reminder_title_notice), text(notice, R.id.title));
        notice.findViewById(R.id.confirm).performClick();
        assertTrue(notice.isFinishing());
        assertNull(shown(2, now + 60));
    }
}
