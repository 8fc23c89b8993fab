package com.cyrero.movetrack.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.AddKidRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.AddKidResponse;
import com.cyrero.movetrack.ui.feedback.FeedBackH5Activity;
import com.cyrero.movetrack.ui.familyNumbers.FamilyActivity;
import com.cyrero.movetrack.ui.help.DangerMoreInfoActivity;
import com.cyrero.movetrack.ui.help.HelpWebActivity;
import com.cyrero.movetrack.ui.kidInfo.AddDeviceStartActivity;
import com.cyrero.movetrack.ui.kidInfo.KidListActivity;
import com.cyrero.movetrack.ui.message.TabNotificationsActivity;
import com.cyrero.movetrack.ui.settings.AboutActivity;
import com.cyrero.movetrack.ui.settings.SettingsActivity;
import com.cyrero.movetrack.ui.update.UpdateActivity;
import com.cyrero.movetrack.ui.loading.LoadingActivity;
import com.cyrero.movetrack.ui.user.LoginActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapActivityTest extends AppTest {

    /** Adds a kid for the logged-in user; a lat of 0 leaves it without a location. */
    public static String addKid(String name, double lat, double lng) {
        String n = "35" + System.nanoTime();
        String kidId = AppTest.<AddKidResponse>call(cb -> ApiClient.getApi().addKid(new AddKidRequestBody.AddkidRequestBodyBuilder(n.substring(n.length() - 15))
                .nickname(name).watch_number("+4915112345").location_icon("1").build(), cb)).getKidId();
        if (lat != 0) TestApp.server.reportLocation(kidId, lat, lng, 30, name + " Street");
        return kidId;
    }

    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The kid list with the first row tapped, and the map that tap opens. */
    public static MapActivity openMap() {
        KidListActivity list = Robolectric.buildActivity(KidListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.kids_list_view);
        waitFor(() -> row(rows, 0) != null && list.progressLayout.getVisibility() != View.VISIBLE);
        row(rows, 0).itemView.findViewById(R.id.action_layout).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    static GoogleMap map(MapActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** Taps the drawer row with this title; returns the screen it started, if any. */
    public static Intent menuRow(MapActivity activity, int title) {
        RecyclerView menu = activity.findViewById(R.id.menuList);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View item = row(menu, i).itemView;
            if (((TextView) item.findViewById(R.id.menu_item_text)).getText().toString().equals(activity.getString(title))) {
                item.findViewById(R.id.item).performClick();
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + activity.getString(title));
    }

    private static void tapStrip(MapActivity activity, int position) {
        ((KidViewHolder) row(activity.findViewById(R.id.kid_strip), position)).avatar.performClick();
    }

    @Test
    public void kidsOnTheMapAndTheStrip() {
        logIn("map" + System.nanoTime());
        addKid("Mia", 52.52, 13.40);
        addKid("Ben", 48.14, 11.58);
        addKid("Off", 0, 0);
        MapActivity activity = openMap();
        GoogleMap map = map(activity);
        waitFor(() -> map.markers.size() == 2 && map.markers.get(0).icon != null && map.markers.get(1).icon != null);
        assertEquals("Mia", map.markers.get(0).title);
        assertEquals(52.52, map.camera.target.latitude, 1e-9);

        tapStrip(activity, 2);
        assertEquals(48.14, map.camera.target.latitude, 1e-9);
        tapStrip(activity, 0);
        assertEquals(48.14, map.camera.bounds.southwest.latitude, 1e-9);
        assertEquals(13.40, map.camera.bounds.northeast.longitude, 1e-9);
        tapStrip(activity, 3);
        assertEquals(activity.getString(R.string.phone_is_off), ShadowToast.getTextOfLatestToast());
        tapStrip(activity, 4);
        assertEquals(AddDeviceStartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutKidsTheMapShowsNothingAndTheFencesClose() {
        logIn("none" + System.nanoTime());
        // As the notifications' back arrow opens it.
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        RecyclerView strip = activity.findViewById(R.id.kid_strip);
        waitFor(() -> strip.getAdapter().getItemCount() == 2);
        // The map may still have centred the kids a former user left in the data manager.
        Object camera = map(activity).camera;
        tapStrip(activity, 0);
        assertTrue(map(activity).markers.isEmpty());
        assertTrue(camera == map(activity).camera);
        activity.findViewById(R.id.fence_button).performClick();
        Intent fences = shadowOf(activity).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(SetElectronicFenceActivity.class, fences).setup().get().isFinishing());
    }

    @Test
    public void drawerShowsTheKidAndOpensEachRow() {
        logIn("menu" + System.nanoTime());
        String kidId = addKid("Mia", 52.52, 13.40);
        JsonObject kid = TestApp.server.kid(kidId);
        kid.addProperty("online", true);
        kid.addProperty("power", 45);
        TestApp.server.addNotification(kidId, "1", "Hello", "text");
        MapActivity activity = openMap();
        TextView status = activity.findViewById(R.id.status_text);
        // The first answer already shows the watch online.
        waitFor(() -> "45%".equals(status.getText().toString()));
        assertEquals("Mia", ((TextView) activity.findViewById(R.id.kidNickname)).getText().toString());
        ImageView battery = activity.findViewById(R.id.battery_icon);
        assertEquals(R.drawable.battery30, shadowOf(battery.getDrawable()).getCreatedFromResId());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        waitFor(() -> {
            // The frames that slide the drawer in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.END);
        });
        RecyclerView menu = activity.findViewById(R.id.menuList);
        ImageView badge = row(menu, 2).itemView.findViewById(R.id.ima);
        waitFor(() -> shadowOf(badge.getDrawable()).getCreatedFromResId() != R.drawable.ic_notification);

        Object[][] rows = {{R.string.family, FamilyActivity.class}, {R.string.notifications, TabNotificationsActivity.class},
                {R.string.settings, WatchSettingsActivity.class}, {R.string.kid_list, KidListActivity.class},
                {R.string.help, HelpWebActivity.class}, {R.string.feedback, FeedBackH5Activity.class},
                {R.string.preferences, SettingsActivity.class}, {R.string.software_updates, UpdateActivity.class},
                {R.string.contact_us, AboutActivity.class}};
        for (Object[] r : rows) {
            assertEquals(((Class<?>) r[1]).getName(), menuRow(activity, (Integer) r[0]).getComponent().getClassName());
        }
        assertNull(menuRow(activity, R.string.show_all_kids_location));
        assertEquals(52.52, map(activity).camera.bounds.northeast.latitude, 1e-9);

        activity.findViewById(R.id.locateButton).performClick();
        waitFor(() -> !CommonUtil.isLoggedIn(activity));
        // A fresh install goes to the loading screen, else to the login.
        String next = shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
        assertTrue(next, next.equals(LoginActivity.class.getName()) || next.equals(LoadingActivity.class.getName()));
    }

    @Test
    public void historyDrawsTheTrackBetweenThePickedTimes() {
        logIn("hist" + System.nanoTime());
        String kidId = addKid("Mia", 52.52, 13.40);
        TestApp.server.reportLocation(kidId, 52.53, 13.41, 30, "School");
        MapActivity activity = openMap();
        assertNull(menuRow(activity, R.string.location_entry));
        pick(activity, R.id.history_start, -1);
        pick(activity, R.id.history_end, 1);
        activity.findViewById(R.id.history_show).performClick();
        GoogleMap map = map(activity);
        waitFor(() -> map.polylines.size() == 1);
        assertEquals(2, map.polylines.get(0).points.size());
        assertEquals(52.53, map.polylines.get(0).points.get(1).latitude, 1e-9);
        assertEquals(52.53, map.camera.bounds.northeast.latitude, 1e-9);
    }

    /** Taps a history time and sets its day DAYS from today in the date-time dialog. */
    private static void pick(MapActivity activity, int field, int days) {
        activity.findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dialog.findViewById(R.id.common_datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.format("%02d-%02d-%d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR)),
                ((TextView) activity.findViewById(field)).getText().toString().substring(0, 10));
    }

    @Test
    public void dangersNearTheKid() {
        String name = "Road " + System.nanoTime();
        TestApp.server.addDanger(name, 52.521, 13.401, "http://127.0.0.1:1/pic.png", "http://127.0.0.1:1/info");
        logIn("danger" + System.nanoTime());
        addKid("Mia", 52.52, 13.40);
        MapActivity activity = openMap();
        GoogleMap map = map(activity);
        Marker[] danger = new Marker[1];
        waitFor(() -> {
            for (Marker m : map.markers) if (name.equals(m.title)) danger[0] = m;
            return danger[0] != null;
        });
        assertTrue(map.onMarkerClickListener.onMarkerClick(danger[0]));
        View card = activity.findViewById(R.id.danger_view);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("[" + name + "]", ((TextView) card.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("0.1km", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());

        card.findViewById(R.id.iv_pic).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.danger_pic).getVisibility());
        TextView link = card.findViewById(R.id.tv_link);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(DangerMoreInfoActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/info", more.getStringExtra("url"));
    }

    @Test
    public void liveTrackingStartsCountsDownAndStops() {
        logIn("live" + System.nanoTime());
        String kidId = addKid("Mia", 52.52, 13.40);
        TestApp.server.kid(kidId).getAsJsonArray("features").add("live_tracking");
        MapActivity activity = openMap();
        TextView live = activity.findViewById(R.id.live_button);
        waitFor(() -> live.getVisibility() == View.VISIBLE);
        live.performClick();
        JsonObject config = TestApp.server.kid(kidId).getAsJsonObject("config");
        waitFor(() -> live.getText().toString().startsWith("0"));
        assertTrue(config.get("livetracking_on").getAsBoolean());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(live.getText().toString(), live.getText().toString().compareTo("04:00") < 0);
        live.performClick();
        waitFor(() -> live.getText().toString().equals(activity.getString(R.string.live_tracking)));
        assertFalse(config.get("livetracking_on").getAsBoolean());
    }

    @Test
    public void openingFetchesTheConfigAndOffersTheFirmware() {
        logIn("fw" + System.nanoTime());
        String kidId = addKid("Mia", 52.52, 13.40);
        TestApp.server.offerWatchVersion(kidId, 2, "Faster");
        MapActivity activity = openMap();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(WatchConfigManager.getInstance().getConfig().isValid());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getBooleanExtra("StartDownload", false));
    }
}
