package com.cyrero.movetrack.ui.reminder;

import android.content.Intent;
import android.widget.TextView;

import com.cyrero.movetrack.*;
import com.cyrero.movetrack.common.DateFormatHelper;
import com.cyrero.movetrack.httpservice.responseBody.AppReminderResponse;
import com.cyrero.movetrack.sync.UpdateCheckService;

import org.junit.Test;
import org.robolectric.*;

import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReminderDialogActivityTest extends AppTest {
    private final long now = System.currentTimeMillis() / 1000;

    /** The update check handed a reminder: the screen it opens (title, text), or null. */
    private String[] shown(int type, long start) {
        AppReminderResponse reminder = new AppReminderResponse();
        reminder.type = type;
        reminder.start_time = String.valueOf(start);
        reminder.end_time = String.valueOf(now + 3600);
        reminder.reminder = "Pause from ##start_time## to ##end_time##.";
        Robolectric.buildService(UpdateCheckService.class, new Intent().putExtra("ReminderDialogActivity", reminder)).create().startCommand(0, 1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) return null;
        dialog = Robolectric.buildActivity(ReminderDialogActivity.class, next).setup().get();
        return new String[]{((TextView) dialog.findViewById(R.id.title)).getText().toString(), ((TextView) dialog.findViewById(R.id.content)).getText().toString()};
    }

    private ReminderDialogActivity dialog;

    /** Titled by its type, its times filled in; a forced update's button opens the store, another's closes. */
    @Test
    public void reminderShownAsItsExtraSays() {
        assertArrayEquals(new String[]{dialog.getString(R.string.reminder_title_force_update), "Pause from " + DateFormatHelper.getDateFormat().format(
                new Date((now - 60) * 1000)) + " to " + DateFormatHelper.getDateFormat().format(new Date((now + 3600) * 1000)) + "."}, shown(1, now - 60));
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals("market://details?id=com.cyrero.movetrack", shadowOf(dialog).getNextStartedActivity().getDataString());

        assertEquals(dialog.getString(R.string.reminder_title_notice), shown(2, now - 60)[0]);
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(shown(2, now + 60));
    }
}
