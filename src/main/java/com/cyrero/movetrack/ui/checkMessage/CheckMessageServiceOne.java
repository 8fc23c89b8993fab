/*
 * Polling runs on a main-thread Handler: onCreate prepares the notification tables and posts poll,
 * which sends one request and reschedules itself every minute until the login check fails. Replies
 * are filtered against the local table by inform_id and time, so each notice is stored and shown
 * once. onDestroy cancels the pending poll and, while still logged in, starts the partner service.
 * A logout ends the cycle because poll stops the service and onDestroy then finds no session.
 */
package com.cyrero.movetrack.ui.checkMessage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.responseBody.GetUnreadInformationResponse;
import com.cyrero.movetrack.ui.checkMessage.NotificationDB.DatabaseManager;
import com.cyrero.movetrack.ui.checkMessage.NotificationDB.NotificationRecord;
import com.cyrero.movetrack.ui.kidInfo.KidListActivity;

import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks the server for unread notices once a minute while the user is logged in. A notice not yet
 * in provider_notification_table is stored there and shown as a notification that opens
 * KidListActivity. Once logged out the service stops; while logged in, its stop starts
 * CheckMessageServiceTwo, which starts it again.
 */
public class CheckMessageServiceOne extends Service {
    private static final String TAG = "CheckMessageServiceOne";
    private static final long POLL_INTERVAL = 60 * 1000;
    /**
     * The no-argument Handler binds to the creating thread's looper, which is the main thread for
     * a service, so poll and its rescheduling run there.
     */
    private Handler handler = new Handler();
    /**
     * Gives each PendingIntent its own request code, so FLAG_UPDATE_CURRENT does not overwrite the
     * extras of an earlier notification.
     */
    private Random random = new Random();

    private Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!LoginStatusManager.getInstance(CheckMessageServiceOne.this).isLoggedIn()) {
                stopSelf();
                return;
            }
            checkMessages();
            // Rescheduled right after sending, so the next poll does not wait for this reply.
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseManager.getInstance(getApplicationContext()).createAllTables();
        // Posted rather than run, so the first check happens after onCreate returns and the tables
        // exist.
        handler.post(poll);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then restarts polling.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        if (LoginStatusManager.getInstance(this).isLoggedIn()) {
            startService(new Intent(this, CheckMessageServiceTwo.class));
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkMessages() {
        ApiClient.getApi().getUnreadInformationCount(new Callback<GetUnreadInformationResponse>() {
            @Override
            public void success(GetUnreadInformationResponse response, Response raw) {
                // A non-zero error_id or missing list is dropped silently; only transport failures
                // are logged.
                if (response == null || response.getErrorId() != 0 || response.informs == null) {
                    return;
                }
                DatabaseManager manager = DatabaseManager.getInstance(getApplicationContext());
                for (GetUnreadInformationResponse.InformationItem item : response.informs) {
                    String time = String.valueOf(item.time);
                    // Seen notices are skipped; one that cannot be stored is not shown either, so
                    // it is not shown again on every poll.
                    if (manager.hasNotification(item.inform_id, time)) {
                        continue;
                    }
                    // unread true is stored as 0 and false as 1; -1 marks a failed insert.
                    if (manager.insertNotification(new NotificationRecord(item.inform_id, item.title, item.type,
                            item.text, item.status, time, item.unread ? 0 : 1, item.kid)) != -1) {
                        showNotification(item);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.w(TAG, "unread check failed: " + error.getMessage());
            }
        });
    }

    /**
     * Built like MyFirebaseMessagingService's notifications, so a tap hands KidListActivity the
     * same extras.
     */
    private void showNotification(GetUnreadInformationResponse.InformationItem item) {
        Intent intent = new Intent(this, KidListActivity.class);
        intent.putExtra("notification_kid_id", item.kid);
        intent.putExtra("notification_type", item.type);
        intent.putExtra("notification_inform_id", item.inform_id);
        // NEW_TASK is required when starting from a service; CLEAR_TASK drops the existing task so
        // KidListActivity starts fresh with these extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, random.nextInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id only matters on API 26 and later, where the block below makes sure the
        // channel exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "MoveTracker")
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setContentTitle(item.title)
                .setContentText(item.text)
                .setSmallIcon(R.drawable.ic_launcher2)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel("MoveTracker") == null) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel("MoveTracker", "Channel1", NotificationManager.IMPORTANCE_HIGH));
        }
        // The tag is inform_id with id 0, so a repeat of the same inform_id replaces its
        // notification instead of adding another.
        notificationManager.notify(item.inform_id, 0, builder.build());
    }
}
