/*
 * Exercises the notice detail screen from start to finish against the test server. A user with one
 * watch gets two notices, and the list screen loads them. A tap on the first row starts the detail
 * screen for a result, and that intent is replayed into a real detail activity. The detail shows
 * the notice and marks it read on the server. Its delete button finishes with result code 101,
 * which is then handed back to the list so it reloads.
 */
package com.cyrero.movetrack.ui.message;

import android.content.Intent;
import android.widget.ListView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.responseBody.GetUnreadInformationResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.cyrero.movetrack.ui.map.MapActivityTest.addKid;
import static com.cyrero.movetrack.ui.message.TabNotificationsActivityTest.*;
import static com.cyrero.movetrack.ui.settings.SettingsActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TabNotificationContentActivityTest extends AppTest {

    /** A row tapped: the notice shown and marked read; its delete icon deletes it and the list reloads. */
    @Test
    public void oneNotificationShownReadAndDeleted() {
        logIn(uniq("msg"));
        String kid = addKid("Mia", 0, 0);
        TestApp.server.addNotification(kid, "1", "Fence", "Mia left the school");
        TestApp.server.addNotification(kid, "2", "Low battery", "Mia's watch is low");
        TabNotificationsActivity list = Robolectric.buildActivity(TabNotificationsActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.timeline_list_view);
        waitFor(() -> rows.getCount() == 2);
        // Row 0 holds the low battery notice, the one added second, as the title checked below
        // confirms.
        rows.performItemClick(listRow(list, 0), 0, 0);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;

        TabNotificationContentActivity content = Robolectric.buildActivity(TabNotificationContentActivity.class, open).setup().get();
        assertEquals("Low battery", text(content, R.id.topicTitle));
        assertEquals("Mia's watch is low", text(content, R.id.topicContent));
        // Opening the notice marks it read, so the server's unread count goes from two to one. The
        // count is awaited because it changes only once the read request has reached the server.
        waitFor(() -> AppTest.<GetUnreadInformationResponse>call(cb -> ApiClient.getApi().getUnreadInformationCount(cb)).unread == 1);

        content.findViewById(R.id.contentDelete).performClick();
        assertEquals(101, shadowOf(content).getResultCode());
        assertTrue(content.isFinishing());
        // The delete is sent to the server. Waiting until one notice is left there shows that only
        // the opened one went.
        waitFor(() -> serverList().size() == 1);
        // The list reloads only when it is given the detail screen's result, so the same intent
        // and code 101 are fed back to it here.
        shadowOf(list).receiveResult(open, 101, null);
        waitFor(() -> rows.getCount() == 1);
    }
}
