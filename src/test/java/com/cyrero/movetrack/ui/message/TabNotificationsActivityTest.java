/*
 * Drives the notification list screen and the information list screen against the test server.
 * Notices are seeded through its API and, where it has no call for a change, by editing its stored
 * notice objects through reflection. Helpers lay lists out at a fixed size so that row views
 * exist, advance the main looper, and read the server's list back to check deletions. The tests
 * cover the drawer's unread badge, paging of twenty rows under day headers, edit and delete, pull
 * to refresh, notices sharing one timestamp, and the information screen's paging, detail view,
 * delete and offline failure. Other test classes import serverList, listRow, idle, inform and
 * sameSecond.
 */
package com.cyrero.movetrack.ui.message;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.*;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.SetInformationReadRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetInformationListResponse;
import com.cyrero.movetrack.ui.map.MapActivity;
import com.cyrero.movetrack.ui.message2.InformationActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

import static com.cyrero.movetrack.ui.map.MapActivityTest.*;
import static com.cyrero.movetrack.ui.settings.SettingsActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TabNotificationsActivityTest extends AppTest {

    /**
     * Runs the main looper's tasks that are due within the next ms milliseconds. This covers work
     * the screens post with a delay; the pull and scroll tests idle 200 to 500 ms.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<?> serverList() {
        // Asks the server for the logged-in user's notices through the app's own API, passing
        // empty strings for both string arguments. Callers only count the returned list or check
        // that it is empty.
        return AppTest.<GetInformationListResponse>call(cb -> ApiClient.getApi().getInformationList("", "", cb)).informs;
    }

    static View listRow(android.app.Activity activity, int i) {
        ListView list = activity.findViewById(R.id.timeline_list_view);
        // A ListView has no child views until it is measured and laid out. A width of 480 and a
        // height of 20000 leave room for the up to 22 rows these tests read, so getChildAt(i) is
        // the row at position i. Layout runs again on every call, so rows added since the last
        // call are there too.
        list.measure(0, 0);
        list.layout(0, 0, 480, 20000);
        return list.getChildAt(i);
    }

    private static TextView header(android.app.Activity activity, int i) {
        // The row's day header is VISIBLE on the first row of each day and GONE on the rows after
        // it.
        return listRow(activity, i).findViewById(R.id.upview_tv);
    }

    private static int icon(android.app.Activity activity, int i) {
        // Returns the drawable resource the row's read or unread icon was created from, for
        // comparison with R.drawable ids.
        return shadowOf(((ImageView) listRow(activity, i).findViewById(R.id.message_item_show_ico)).getDrawable()).getCreatedFromResId();
    }

    /** Stamps notice ID with the time of notice FIRST, as if both came in the same second. */
    public static void sameSecond(String id, String first) throws Exception {
        inform(id).add("time", inform(first).get("time"));
    }

    /** A notice as the stand-in server keeps it, to change its time (it has no call for that). */
    @SuppressWarnings("unchecked")
    public static JsonObject inform(String id) throws Exception {
        // The server keeps notices in a private list field named informs. The JsonObject found
        // here is the stored element itself, so edits to it show up in the server's later answers.
        Field informs = StandInServer.class.getDeclaredField("informs");
        informs.setAccessible(true);
        for (JsonObject i : (List<JsonObject>) informs.get(TestApp.server)) {
            if (id.equals(i.get("inform_id").getAsString())) return i;
        }
        // An unknown id gives null, so dayBefore or sameSecond would then throw a
        // NullPointerException.
        return null;
    }

    /** Moves notices a day back on the stand-in server. */
    private static void dayBefore(String... ids) throws Exception {
        // Times are in seconds. A notice stamped 1000000 becomes 913600, which is 86400 seconds
        // earlier and falls under the previous day's header.
        for (String id : ids) inform(id).addProperty("time", inform(id).get("time").getAsLong() - 86400);
    }

    /** The information list (message2) once it shows ROWS rows, laid out. */
    private static RecyclerView informationList(InformationActivity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The first page arrives asynchronously, so the adapter must reach exactly ROWS items
        // before the layout that creates the row views.
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 480, 20000);
        return list;
    }

    /** The drawer's unread count, its row opening the list: days, read marks, next page, map icon. */
    @Test
    public void notificationsFromTheDrawer() throws Exception {
        logIn(uniq("msg"));
        String kid = addKid("Mia", 0, 0);
        // Twenty-two notices are two more than the first page of 20. The second page therefore
        // holds just ids[0] and ids[1], the two that dayBefore moves to yesterday.
        String[] ids = new String[22];
        for (int i = 0; i < 22; i++) ids[i] = TestApp.server.addNotification(kid, "1", "Fence " + i, "Mia left");
        dayBefore(ids[0], ids[1]);
        // Only the newest notice, ids[21], is marked read, so row 0 must show the read icon and
        // row 1 the unread one.
        AppTest.<BaseResponse>call(cb -> ApiClient.getApi().setInformationRead(new SetInformationReadRequestBody(ids[21], true, ""), cb));

        // The drawer: the count's badge replaces the plain icon; the row opens the list.
        MapActivity map = openMap();
        ((DrawerLayout) map.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);
        // The notifications row's drawer position is found by its title in hamburgerTitles rather
        // than written as a fixed index.
        int notifications = Arrays.asList(map.getResources().getStringArray(R.array.hamburgerTitles)).indexOf(map.getString(R.string.notifications));
        // When the unread count arrives, the drawer replaces the plain ic_notification icon with a
        // badge. Waiting for that shows the count has loaded.
        waitFor(() -> menuIcon(map, notifications) != R.drawable.ic_notification);
        Intent intent = menuRow(map, R.string.notifications);
        assertEquals(TabNotificationsActivity.class.getName(), intent.getComponent().getClassName());

        TabNotificationsActivity activity = Robolectric.buildActivity(TabNotificationsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.timeline_list_view);
        // The 20 newest, today's, under one day header; the newest is read.
        waitFor(() -> list.getCount() == 20);
        // Called only to lay the list out, so that the text() lookup below finds the first row's
        // message_item_title.
        listRow(activity, 0);
        assertEquals("Fence 21", text(activity, R.id.message_item_title));
        assertEquals(View.VISIBLE, header(activity, 0).getVisibility());
        assertEquals(View.GONE, header(activity, 1).getVisibility());
        assertEquals(R.drawable.notification_icon_read_bottom, icon(activity, 0));
        assertEquals(R.drawable.notification_icon_unread, icon(activity, 1));

        // Scrolled to the end: the next page, yesterday's two under their own header.
        ((AbsListView.OnScrollListener) list.getAdapter()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The adapter is the list's scroll listener, and an idle scroll state asks it for the next
        // page. Idling 200 ms then runs the work it posted.
        idle(200);
        waitFor(() -> list.getCount() == 22);
        assertEquals(View.VISIBLE, header(activity, 20).getVisibility());
        // Row 20 is the first row of page two and begins a new day, so its header text must differ
        // from row 0's.
        assertNotEquals(header(activity, 0).getText().toString(), header(activity, 20).getText().toString());
        assertEquals(View.GONE, header(activity, 21).getVisibility());

        activity.findViewById(R.id.contentBack).performClick();
        started(MapActivity.class);
    }

    /** Edit, select all, delete: the notices go from the server and the list. */
    @Test
    public void editSelectAllAndDelete() {
        logIn(uniq("msg"));
        String kid = addKid("Ben", 0, 0);
        for (int i = 0; i < 3; i++) TestApp.server.addNotification(kid, "2", "Low battery", "Ben's watch " + i);
        // A screen left earlier leaves no receiver to delete along with this one.
        Robolectric.buildActivity(TabNotificationsActivity.class).setup().destroy();
        // Both dynamic receiver actions must have no receiver left once the earlier screen is
        // destroyed.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent("com.cyrero.movetrack.ui.Notifications.TimeLineCell.dynamicReceiver")).isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent("com.cyrero.movetrack.ui.Notifications.TabNotificationsActivity.TabNotificationsActivityReceiver")).isEmpty());
        TabNotificationsActivity activity = Robolectric.buildActivity(TabNotificationsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.timeline_list_view);
        waitFor(() -> list.getCount() == 3);

        // Edit mode shows a checkbox on each row. Select all ticks every row and relabels its own
        // button to unselect all.
        click(activity, R.id.timeline_edit_button);
        click(activity, R.id.select_all_button);
        assertEquals(activity.getString(R.string.unselect_all), text(activity, R.id.select_all_button));
        // Row 2 is the last of the three rows, so a ticked box there shows select all reached
        // every row.
        CheckBox box = listRow(activity, 2).findViewById(R.id.message_item_checkbox);
        assertTrue(box.getVisibility() == View.VISIBLE && box.isChecked());

        activity.findViewById(R.id.delete_button).performClick();
        // The list empties only after the server answers the delete. The server's own list and the
        // success toast are checked as well.
        waitFor(() -> list.getCount() == 0);
        assertTrue(serverList().isEmpty());
        assertEquals(activity.getString(R.string.deleteinformation_OK), ShadowToast.getTextOfLatestToast());
    }

    /** Pull to refresh reloads the list, also after a pull that found nothing. */
    @Test
    public void pullToRefreshAfterAnEmptyPage() throws Exception {
        logIn(uniq("msg"));
        String kid = addKid("Lea", 0, 0);
        TabNotificationsActivity activity = Robolectric.buildActivity(TabNotificationsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.timeline_list_view);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener, which has
        // no getter. Reflection reads it so a pull can be triggered directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.refreshLayout));

        pull.onRefresh();
        idle(500);
        // The first pull finds no notices. Waiting for the static refreshAllowed flag to be true
        // again shows that an empty answer leaves the screen open to the next pull.
        waitFor(() -> TabNotificationsActivity.refreshAllowed);
        assertEquals(0, list.getCount());
        TestApp.server.addNotification(kid, "1", "Fence", "Lea left");
        pull.onRefresh();
        idle(500);
        waitFor(() -> list.getCount() == 1);
    }

    /** Two notices of the same second are both listed. */
    @Test
    public void twoNoticesOfOneSecond() throws Exception {
        logIn(uniq("msg"));
        String kid = addKid("Zoe", 0, 0);
        String fence = TestApp.server.addNotification(kid, "1", "Fence", "Zoe left");
        // The low battery notice is given the fence notice's exact time, so both share one
        // timestamp and must still both be listed.
        sameSecond(TestApp.server.addNotification(kid, "2", "Low battery", "Zoe's watch"), fence);
        TabNotificationsActivity activity = Robolectric.buildActivity(TabNotificationsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.timeline_list_view);
        waitFor(() -> list.getCount() == 2);
    }

    /** The information list, scrolled to its end, adds the next page. */
    @Test
    public void informationNextPageOnScroll() throws Exception {
        logIn(uniq("msg"));
        String kid = addKid("Mia", 0, 0);
        // Twenty-one notices make a first page of 20 and leave one for the second page.
        for (int i = 0; i < 21; i++) TestApp.server.addNotification(kid, "1", "Fence " + i, "Mia left");
        RecyclerView list = informationList(Robolectric.buildActivity(InformationActivity.class).setup().get(), 20);
        // RecyclerView keeps its scroll listeners in the private list mScrollListeners. The
        // screen's listener is taken as the first entry and told the scroll went idle, which loads
        // the next page.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        ((RecyclerView.OnScrollListener) ((List<?>) listeners.get(list)).get(0)).onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
    }

    /** A notice opened from the information list shows its text; the tick deletes it, not its neighbour of the same second. */
    @Test
    public void informationOpenedAndDeleted() throws Exception {
        logIn(uniq("msg"));
        String kid = addKid("Ben", 0, 0);
        String fence = TestApp.server.addNotification(kid, "1", "Fence", "Ben left");
        sameSecond(TestApp.server.addNotification(kid, "2", "Low battery", "Ben's watch is low"), fence);
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        RecyclerView list = informationList(activity, 2);
        // Child 1 is the fence notice, as the detail text below shows. Its container click shows
        // the detail fragment only after the main looper runs the posted work, hence the idle.
        list.getChildAt(1).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View detail = activity.findViewById(R.id.fragment);
        assertEquals("Ben left", ((TextView) detail.findViewById(R.id.message)).getText().toString());

        // The confirm tick deletes the shown notice. The remaining row must be the low battery
        // one, so the delete chose the right notice out of two with the same time.
        activity.findViewById(R.id.confirm_button).performClick();
        waitFor(() -> serverList().size() == 1);
        // Waits until the list is down to one row and lays it out again, so that getChildAt(0) is
        // the remaining row.
        informationList(activity, 1);
        assertEquals("Low battery", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    /** Offline, a notice's delete fails once and is not sent again and again. */
    @Test
    public void informationDeleteOffline() throws Exception {
        logIn(uniq("msg"));
        String kid = addKid("Lea", 0, 0);
        TestApp.server.addNotification(kid, "1", "Fence", "Lea left");
        View row = informationList(Robolectric.buildActivity(InformationActivity.class).setup().get(), 1).getChildAt(0);
        // A long click shows the row's delete button.
        row.findViewById(R.id.container).performLongClick();
        // Binding to port 0 takes a free port, and closing it leaves nothing listening there.
        // Every request sent to that address then fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ApiClient.setDomain("http://127.0.0.1:" + closed.getLocalPort());
        row.findViewById(R.id.delete_button).performClick();
        // The Information log tag records both the request and its failure. Exactly one request
        // line once the failure is logged shows the delete was not sent again.
        waitFor(() -> ShadowLog.getLogsForTag("Information").stream().anyMatch(l -> l.msg.contains("server return failure")));
        assertEquals(1, ShadowLog.getLogsForTag("Information").stream().filter(l -> l.msg.startsWith("send request to delete")).count());
    }
}
