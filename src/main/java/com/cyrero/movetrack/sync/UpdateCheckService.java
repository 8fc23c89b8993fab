/*
 * Each start makes one getAppReminder call and, when the reply says a reminder is due, opens
 * ReminderDialogActivity with the reply as an extra. Stopping by startId means an earlier reply
 * cannot stop the service while a later start's request is still pending.
 */
package com.cyrero.movetrack.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.responseBody.AppReminderResponse;
import com.cyrero.movetrack.ui.reminder.ReminderDialogActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The app's update check: asks the server for the app reminder, shows it when it is due, then
 * stops.
 */
public class UpdateCheckService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        ApiClient.getApi().getAppReminder(new Callback<AppReminderResponse>() {
            @Override
            public void success(AppReminderResponse reminder, Response response) {
                if (reminder.needReminder()) {
                    // A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required.
                    startActivity(new Intent(UpdateCheckService.this, ReminderDialogActivity.class)
                            .putExtra("ReminderDialogActivity", reminder)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                stopSelf(startId);
            }

            @Override
            public void failure(RetrofitError error) {
                stopSelf(startId);
            }
        });
        // If killed, the service is not recreated; the check waits for the next start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
