/*
 * Drives the two background notice services the kid list starts, against the test server and the
 * app's notification provider. The test logs in, seeds two notices for one kid and opens the kid
 * list. It then starts CheckMessageServiceOne from the first intent the list started and checks
 * what the service posts, stores and puts in each tap intent. Next it adds 100 notices, moves the
 * clock a minute, and checks that CheckMessageServiceTwo restarts the first service and that both
 * stop after logout. Each step counts on the notifications and rows the step before left behind,
 * so the order must stay.
 */
package com.cyrero.movetrack.ui.checkMessage;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.ui.checkMessage.NotificationDB.NotificationProvider;
import com.cyrero.movetrack.ui.kidInfo.KidListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static com.cyrero.movetrack.ui.map.MapActivityTest.addKid;
import static com.cyrero.movetrack.ui.message.TabNotificationsActivityTest.idle;
import static com.cyrero.movetrack.ui.message.TabNotificationsActivityTest.sameSecond;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CheckMessageServiceOneTest extends AppTest {
    /**
     * The shared Robolectric application; its content resolver and notification manager are what
     * the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The services the kid list starts: each new unread notice stored and shown once; logged out they stop. */
    @Test
    public void backgroundCheckWhileLoggedIn() throws Exception {
        logIn(uniq("poll"));
        String kid = addKid("Mia", 0, 0);
        String first = TestApp.server.addNotification(kid, "1", "Fence", "Mia left the fence");
        // Another notice of the same second is shown too.
        sameSecond(TestApp.server.addNotification(kid, "2", "Low battery", "Mia's watch is low"), first);
        KidListActivity list = Robolectric.buildActivity(KidListActivity.class).setup().get();
        // The list starts its services in a fixed order: the first intent is used as is to build
        // CheckMessageServiceOne, and only the second is checked by class name.
        Intent one = shadowOf(list).getNextStartedService();
        Intent two = shadowOf(list).getNextStartedService();
        assertEquals(CheckMessageServiceTwo.class.getName(), two.getComponent().getClassName());

        // startCommand with startId 1 runs one start of the service on the intent the list would
        // have sent.
        ServiceController<CheckMessageServiceOne> service = Robolectric.buildService(CheckMessageServiceOne.class, one).create().startCommand(0, 1);
        // waitFor polls until both seeded notices are posted, the one sharing a second with the
        // first included, before any store or intent is checked.
        waitFor(() -> shadowOf(notifications).size() == 2);
        assertEquals(1, stored(first));
        // The notice is found by tag, which is its inform id, and notification id 0; its content
        // intent's saved intent is what a tap would start.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(first, 0).contentIntent).getSavedIntent();
        assertEquals(KidListActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(kid, tap.getStringExtra("notification_kid_id"));
        assertEquals(first, tap.getStringExtra("notification_inform_id"));

        // A minute later only the new ones are shown, not the ones seen; past 100 stored the store
        // starts again with the notice whose id passed 100, keeping the login flag the checks read.
        String[] later = new String[100];
        for (int i = 0; i < 100; i++) later[i] = TestApp.server.addNotification(kid, "2", "Low battery", "Mia's watch " + i);
        idle(60000);
        // Two earlier notices plus the 100 added make 102 posted in all.
        waitFor(() -> shadowOf(notifications).size() == 102);
        assertEquals(1, stored(later[1]));

        // The second service starts the first again while logged in; logged out both stop.
        Robolectric.buildService(CheckMessageServiceTwo.class, two).create().startCommand(0, 1);
        // Starting the second service while logged in is enough for it to start
        // CheckMessageServiceOne again.
        assertEquals(CheckMessageServiceOne.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        CommonUtil.logout(app, false);
        idle(60000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // A fresh second service, given startId 2 after logout, stops itself on that start.
        assertTrue(shadowOf(Robolectric.buildService(CheckMessageServiceTwo.class, two).create().startCommand(0, 2).get()).isStoppedBySelf());
    }

    /**
     * Counts the provider rows whose inform_id matches: 0 means the notice was never stored, 1
     * means it was stored once, and more would mean duplicates. The cursor is closed before the
     * count is returned.
     */
    private int stored(String informId) {
        Cursor stored = app.getContentResolver().query(NotificationProvider.CONTENT_URI, null, "inform_id=?", new String[]{informId}, null);
        int count = stored.getCount();
        stored.close();
        return count;
    }
}
