package com.cyrero.movetrack.ui.message;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.cyrero.movetrack.*;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.*;
import com.cyrero.movetrack.httpservice.responseBody.*;
import com.cyrero.movetrack.ui.map.MapActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TabNotificationsActivityTest extends AppTest {

    /** A kid of the logged-in user, added through the app's API; returns its id. */
    public static String addKid(String name) {
        String n = "35" + System.nanoTime();
        return AppTest.<AddKidResponse>call(cb -> ApiClient.getApi().addKid(new AddKidRequestBody.AddkidRequestBodyBuilder(
                n.substring(n.length() - 15)).nickname(name).build(), cb)).getKidId();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The user's notices on the server (first page). */
    static List<?> serverList() {
        return AppTest.<GetInformationListResponse>call(cb -> ApiClient.getApi().getInformationList("", "", cb)).informs;
    }

    /** The screen's list laid out tall enough for all rows: row I's view. */
    static View row(android.app.Activity activity, int i) {
        ListView list = activity.findViewById(R.id.timeline_list_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 20000);
        return list.getChildAt(i);
    }

    private static TextView header(android.app.Activity activity, int i) {
        return row(activity, i).findViewById(R.id.upview_tv);
    }

    private static int icon(android.app.Activity activity, int i) {
        return shadowOf(((ImageView) row(activity, i).findViewById(R.id.message_item_show_ico)).getDrawable()).getCreatedFromResId();
    }

    /** Moves a notice a day back on the stand-in server (it has no call for that). */
    @SuppressWarnings("unchecked")
    private static void dayBefore(String informId) throws Exception {
        Field informs = StandInServer.class.getDeclaredField("informs");
        informs.setAccessible(true);
        for (JsonObject i : (List<JsonObject>) informs.get(TestApp.server)) {
            if (i.get("inform_id").getAsString().equals(informId)) i.addProperty("time", i.get("time").getAsLong() - 86400);
        }
    }

    /** The drawer's unread count, its row opening the list: days, read marks, next page, map icon. */
    @Test
    public void notificationsFromTheDrawer() throws Exception {
        logIn("msg" + System.nanoTime());
        String kid = addKid("Mia");
        String[] ids = new String[22];
        for (int i = 0; i < 22; i++) ids[i] = TestApp.server.addNotification(kid, "1", "Fence " + i, "Mia left");
        dayBefore(ids[0]);
        dayBefore(ids[1]);
        AppTest.<BaseResponse>call(cb -> ApiClient.getApi().setInformationRead(new SetInformationReadRequestBody(ids[21], true, ""), cb));

        // The map with its kid, its drawer opened.
        KidDataManager.getInstance().clearKids();
        KidDataManager.getInstance().setCurrentKidIndex(0);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        RecyclerView menu = map.findViewById(R.id.menuList);
        waitFor(() -> menu.getAdapter() != null);
        ((DrawerLayout) map.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);
        menu.measure(0, 0);
        menu.layout(0, 0, 480, 2000);
        View item = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = menu.getChildAt(i).findViewById(R.id.menu_item_text);
            if (title.getText().toString().equals(map.getString(R.string.notifications))) item = menu.getChildAt(i);
        }
        ImageView badge = item.findViewById(R.id.ima);
        // The count's badge replaces the plain icon.
        waitFor(() -> shadowOf(badge.getDrawable()).getCreatedFromResId() != R.drawable.ic_notification);
        item.findViewById(R.id.item).performClick();
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(TabNotificationsActivity.class.getName(), intent.getComponent().getClassName());

        TabNotificationsActivity activity = Robolectric.buildActivity(TabNotificationsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.timeline_list_view);
        // The first page: the 20 newest, today's, under one day header; the newest is read.
        waitFor(() -> list.getCount() == 20);
        assertEquals("Fence 21", ((TextView) row(activity, 0).findViewById(R.id.message_item_title)).getText().toString());
        assertEquals(View.VISIBLE, header(activity, 0).getVisibility());
        assertEquals(View.GONE, header(activity, 1).getVisibility());
        assertEquals(R.drawable.notification_icon_read_bottom, icon(activity, 0));
        assertEquals(R.drawable.notification_icon_unread, icon(activity, 1));
        assertEquals(R.drawable.notification_icon_unread_top, icon(activity, 19));

        // Scrolled to the end: the next page, yesterday's two under their own header.
        ((AbsListView.OnScrollListener) list.getAdapter()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle(200);
        waitFor(() -> list.getCount() == 22);
        assertEquals(View.VISIBLE, header(activity, 20).getVisibility());
        assertNotEquals(header(activity, 0).getText().toString(), header(activity, 20).getText().toString());
        assertEquals(View.GONE, header(activity, 21).getVisibility());

        activity.findViewById(R.id.contentBack).performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Edit, select all, delete: the notices go from the server and the list. */
    @Test
    public void editSelectAllAndDelete() {
        logIn("msg" + System.nanoTime());
        String kid = addKid("Ben");
        for (int i = 0; i < 3; i++) TestApp.server.addNotification(kid, "2", "Low battery", "Ben's watch " + i);
        // A screen left earlier leaves no receiver to select and delete along with this one.
        Robolectric.buildActivity(TabNotificationsActivity.class).setup().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent("com.cyrero.movetrack.ui.Notifications.TimeLineCell.dynamicReceiver")).isEmpty());
        TabNotificationsActivity activity = Robolectric.buildActivity(TabNotificationsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.timeline_list_view);
        waitFor(() -> list.getCount() == 3);

        activity.findViewById(R.id.timeline_edit_button).performClick();
        idle(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_line_edit_bar).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.message_item_checkbox).getVisibility());
        Button selectAll = activity.findViewById(R.id.select_all_button);
        selectAll.performClick();
        idle(0);
        assertEquals(activity.getString(R.string.unselect_all), selectAll.getText().toString());
        assertTrue(((CheckBox) row(activity, 2).findViewById(R.id.message_item_checkbox)).isChecked());

        activity.findViewById(R.id.delete_button).performClick();
        waitFor(() -> list.getCount() == 0);
        assertTrue(serverList().isEmpty());
        assertEquals(activity.getString(R.string.deleteinformation_OK), ShadowToast.getTextOfLatestToast());
    }

    /** Pull to refresh reloads the list, also after a pull that found nothing. */
    @Test
    public void pullToRefreshAfterAnEmptyPage() throws Exception {
        logIn("msg" + System.nanoTime());
        String kid = addKid("Lea");
        TabNotificationsActivity activity = Robolectric.buildActivity(TabNotificationsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.timeline_list_view);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.refreshLayout));

        pull.onRefresh();
        idle(500);
        waitFor(() -> TabNotificationsActivity.refreshAllowed);
        assertEquals(0, list.getCount());
        TestApp.server.addNotification(kid, "1", "Fence", "Lea left");
        pull.onRefresh();
        idle(500);
        waitFor(() -> list.getCount() == 1);
    }
}
