/*
 * Handles incoming push messages and token refreshes. For a data message it reads inform_id,
 * message, kid, type and title. It acts on them only while the network is available and an account
 * exists: it posts a notification that opens the kid list screen and broadcasts fence_event with
 * the message text. On a new token it fetches the current instance-id token, stores it under
 * firebaseTokenKey and hands it to FirebaseTokenUploader. If that fetch fails, it clears
 * sentTokenToServer instead. Notifications use the MoveTracker channel and are keyed by the inform
 * id plus a number taken from the kid id.
 */
package com.cyrero.movetrack.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.ui.kidInfo.KidListActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Filled lazily by ensureAppContext. The token callback, which runs later on completion, uses
     * it rather than the service instance.
     */
    private Context appContext;
    /**
     * Supplies a fresh PendingIntent request code for each notification.
     */
    private Random random = new Random();

    private void ensureAppContext() {
        if (appContext == null) appContext = getApplicationContext();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        ensureAppContext();

        // A message that carries only a notification payload skips this block and is just logged
        // below.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            Logger.info("MyFirebaseMsg", "Message data payload: " + data);
            // Missing keys yield null.
            String informId = data.get("inform_id");
            String message = data.get("message");
            String kidId = data.get("kid");
            String type = data.get("type");
            String title = data.get("title");
            // When either condition fails, the data message is logged and otherwise dropped: no
            // notification and no broadcast.
            if (KidsWatchApp.getInstance().isNetworkAvailable() && KidsWatchApp.getInstance().hasAccount()) {
                showNotification(informId, title, message, kidId, type);
                Intent intent = new Intent("fence_event");
                intent.putExtra("message", message);
                // Limited to this app's package: only the map screen, not other apps, hears the text.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.info("MyFirebaseMsg", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        ensureAppContext();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The token argument is not used here. The current token is fetched again asynchronously,
        // and only that result is stored and uploaded.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Logger.info("MyFirebaseMsg", "getInstanceId failed" + task.getException());
                        // A false value records that the server may not hold the current token.
                        prefs.edit().putBoolean("sentTokenToServer", false).apply();
                        return;
                    }

                    InstanceIdResult result = task.getResult();
                    // A null result stores and uploads nothing and leaves the sent flag unchanged.
                    if (result != null) {
                        String currentToken = result.getToken();
                        Logger.info("MyFirebaseMsg", "token received");
                        prefs.edit().putString("firebaseTokenKey", currentToken).apply();

                        // The uploader sends registrationComplete once the upload has ended.
                        FirebaseTokenUploader.uploadToken(appContext, currentToken);
                    }
                });
    }

    private void showNotification(String informId, String title, String message, String kidId, String type) {
        // PendingIntents that share a request code and an equal intent ignore extras, so with
        // FLAG_UPDATE_CURRENT a newer notification would overwrite the kid and type extras of an
        // older one. A random code keeps them apart, although two draws can still collide.
        int requestId = random.nextInt();
        Intent intent = new Intent(this, KidListActivity.class);
        intent.putExtra("notification_kid_id", kidId);
        intent.putExtra("notification_type", type);
        intent.putExtra("notification_inform_id", informId);
        // Together these flags clear any existing task and start the kid list as the root of a new
        // task when the notification is tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "MoveTracker")
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(R.drawable.ic_launcher2)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                        .setVibrate(new long[]{1000})
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Oreo and later, a notification posted to a channel that does not exist is not shown,
        // so the channel must be created first.
        createNotificationChannel(notificationManager);

        // Notification id is derived from the digits near the end of the kid id
        int kidIdLength = kidId == null ? 0 : kidId.length();
        // Ids longer than 5 chars take the five chars before the last one, e.g. "kid-a1b2c3d" (11)
        // gives substring(5,10) "1b2c3", then "123", so id 123. Shorter ids are used whole; no
        // kid id or no digit there gives id 0.
        String num = (kidIdLength > 5) ? kidId.substring(kidIdLength - 6, kidIdLength - 1) : String.valueOf(kidId);
        // At most five characters survive, so parseInt stays below 100000 and cannot overflow.
        num = num.replaceAll("[\\D]", "");
        int notificationId = num.isEmpty() ? 0 : Integer.parseInt(num);

        // Tag and id together identify the notification, so a later message with the same inform
        // id and derived number replaces the earlier one instead of adding a second.
        notificationManager.notify(informId, notificationId, notificationBuilder.build());
    }

    private void createNotificationChannel(NotificationManager notificationManager) {
        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // This returns null until the channel has been created, so the channel is created only
            // once. Later runs reuse it as it is.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel("MoveTracker");
            if (notificationChannel == null) {
                // Channel1 is the name users see for this channel in system settings.
                notificationChannel = new NotificationChannel("MoveTracker", "Channel1", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }
}
