package com.cyrero.movetrack.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyrero.movetrack.httpservice.responseBody.AppReminderResponse;
import com.cyrero.movetrack.ui.reminder.ReminderDialogActivity;

/**
 * Shows the app reminder handed to it (extra "ReminderDialogActivity") when it is due, then
 * stops. The server offers no reminder call of its own, so a start without one only stops.
 */
public class UpdateCheckService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppReminderResponse reminder = intent == null ? null
                : (AppReminderResponse) intent.getSerializableExtra("ReminderDialogActivity");
        if (reminder != null && reminder.needReminder()) {
            startActivity(new Intent(this, ReminderDialogActivity.class)
                    .putExtra("ReminderDialogActivity", reminder)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
