/*
 * Tests the push service. An incoming data message becomes a toast, a fence_event broadcast
 * limited to this package, and a notification whose tap opens the kid list on the message's kid.
 * Once logged out, no notification is posted. A second test feeds a new token and checks that it
 * reaches the server, the preferences and the account, and that the local registrationComplete
 * broadcast comes after the sent flag is set.
 */
package com.cyrero.movetrack.firebase;

import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.ui.kidInfo.KidListActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.cyrero.movetrack.ui.map.MapActivityTest.addKid;
import static com.cyrero.movetrack.ui.map.MapActivityTest.openMap;
import static com.cyrero.movetrack.ui.message.TabNotificationsActivityTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyFirebaseMessagingServiceTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final List<String> heard = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Records the action together with the sentTokenToServer flag as it stands at
            // delivery. An entry registrationComplete:true therefore shows the flag was written
            // before the broadcast went out.
            heard.add(intent.getAction() + ":" + PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
        }
    };
    private MyFirebaseMessagingService service;

    private void push(String informId, String kid, String text) {
        Map<String, String> data = new HashMap<>();
        data.put("inform_id", informId);
        data.put("kid", kid);
        data.put("title", "Fence");
        data.put("message", text);
        // Only the data map is filled: inform id, kid id, a fixed title and the text.
        service.onMessageReceived(new RemoteMessage(data, null));
        idle(0);
    }

    /** A push message: a notification that opens the kid list on its kid; the map shows its fence_event. */
    @Test
    public void pushMessageOpensTheKidListOnItsKid() {
        logIn(uniq("push"));
        addKid("Mia", 0, 0);
        String ben = addKid("Ben", 0, 0);
        // The map is open when the push arrives, so the fence_event broadcast is sent while a
        // screen is showing.
        openMap();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        push("77", ben, "Ben left the school");
        assertEquals("Ben left the school", ShadowToast.getTextOfLatestToast());
        // The text reaches the map, but as a broadcast to this app's package alone.
        assertEquals(app.getPackageName(), shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "fence_event".equals(i.getAction())).findFirst().get().getPackage());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Ben left the school", shadowOf(posted).getContentText().toString());
        // The notification's PendingIntent keeps the intent it fires, and its inform id extra is
        // the one pushed.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("77", tap.getStringExtra("notification_inform_id"));
        // Clearing the current kid first means the wait below passes only if KidListActivity
        // selects Ben from the tap intent.
        KidDataManager.getInstance().setCurrentKidIndex(-1);
        Robolectric.buildActivity(KidListActivity.class, tap).setup();
        waitFor(() -> ben.equals(KidDataManager.getInstance().getCurrentKidId()));

        // A kid id without digits, or none, still gives a notification; without an account there is none.
        push("78", "kid-abc", "Watch is low");
        push("80", null, "Watch is off");
        // Three notifications: the first push plus the two with a kid id that has no digits or is
        // missing.
        assertEquals(3, shadowOf(notifications).size());
        // After logout the fourth push adds none, so the count stays at 3.
        CommonUtil.logout(app, false);
        push("79", ben, "Ben is back");
        assertEquals(3, shadowOf(notifications).size());
    }

    /** A new token is uploaded and stored; the login screen hears of it once the server has answered. */
    @Test
    public void newTokenIsUploadedAndStored() {
        String uid = logIn(uniq("push"));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("registrationComplete"));
        // The argument is never compared with what is stored. The test reads back whatever the
        // service saved under firebaseTokenKey.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("ignored");
        // The upload is asynchronous, and the broadcast comes only after the server has answered.
        waitFor(() -> !heard.isEmpty());
        assertEquals("[registrationComplete:true]", heard.toString());
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("firebaseTokenKey", "");
        // The server keeps the token as the user's device_id, and the first account keeps it as
        // device_token.
        assertEquals(token, TestApp.server.user(uid).get("device_id").getAsString());
        AccountManager am = AccountManager.get(app);
        assertEquals(token, am.getUserData(am.getAccounts()[0], "device_token"));
    }
}
