/*
 * Exercises the map screen and provides the helpers that the other map tests import. Kids are
 * created through ApiClient against TestApp.server, with an optional reported location. The map is
 * opened from the kid list's first row, and the tests inspect the GoogleMap's markers, camera,
 * polylines and listeners. The drawer rows, the kid strip, history, dangers and live tracking are
 * driven by clicks and checked against the server's JSON or the next started intent. Replies
 * arrive asynchronously, so most checks sit behind waitFor.
 */
package com.cyrero.movetrack.ui.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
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
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.requestBody.AddKidRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.DeleteKidRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.AddKidResponse;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.ui.kidInfo.KidListActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MapActivityTest extends AppTest {

    /**
     * Logs in a fresh user and adds Mia at latitude 52.52; several camera checks depend on that
     * latitude.
     */
    public static String newKid() {
        logIn(uniq("u"));
        return addKid("Mia", 52.52, 13.40);
    }

    /** A lat of 0 leaves the kid without a location. */
    public static String addKid(String name, double lat, double lng) {
        // Each kid gets its own IMEI, so kids added one after another do not collide.
        String imei = imei();
        String kidId = AppTest.<AddKidResponse>call(cb -> ApiClient.getApi().addKid(
                new AddKidRequestBody.AddkidRequestBodyBuilder(imei).nickname(name).build(), cb)).getKidId();
        // The reported address is the name plus " Street", and the kid's id is returned whether or
        // not a location was reported.
        if (lat != 0) TestApp.server.reportLocation(kidId, lat, lng, 30, name + " Street");
        return kidId;
    }

    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A RecyclerView binds rows only after it is measured and laid out. The fixed 480 by 4000
        // frame is tall enough for every row these tests reach; without it the lookup finds no
        // holder.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The icon that the drawer's row shows now: a late kid event rebinds the rows to other views. */
    public static int menuIcon(MapActivity activity, int position) {
        ImageView icon = row(activity.findViewById(R.id.menuList), position).itemView.findViewById(R.id.ima);
        // Compares by the resource id the drawable was created from, not by the drawable object.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** The map the kid list's first row opens. */
    public static MapActivity openMap() {
        KidListActivity list = Robolectric.buildActivity(KidListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.kids_list_view);
        waitFor(() -> row(rows, 0) != null && list.progressLayout.getVisibility() != View.VISIBLE);
        row(rows, 0).itemView.findViewById(R.id.action_layout).performClick();
        return Robolectric.buildActivity(MapActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    static GoogleMap map(FragmentActivity activity, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        // The value is read right after getMapAsync, so this holds a map only if the callback ran
        // before returning; otherwise it is null.
        return map[0];
    }

    /** Taps the drawer row with this title; returns the screen it started. */
    public static Intent menuRow(MapActivity activity, int title) {
        RecyclerView menu = activity.findViewById(R.id.menuList);
        // Rows are compared by their shown text against the title's string. The first match is
        // clicked, and a missing title ends in an AssertionError.
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View item = row(menu, i).itemView;
            if (((TextView) item.findViewById(R.id.menu_item_text)).getText().toString().equals(activity.getString(title))) {
                item.findViewById(R.id.item).performClick();
                // Returns null when the row's click started no screen, which is how the tests
                // recognise rows that act on the map itself.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + activity.getString(title));
    }

    private static String started(Activity activity) {
        // Takes the next recorded start off the queue, so a second call sees the start after it.
        return name(shadowOf(activity).getNextStartedActivity());
    }

    private static String name(Intent intent) {
        // Drops everything up to the last dot, so a short name such as ".ui.map.MapActivity"
        // becomes "MapActivity".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    public static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tapStrip(MapActivity activity, int position) {
        ((KidViewHolder) row(activity.findViewById(R.id.kid_strip), position)).avatar.performClick();
    }

    @Test
    public void kidsOnTheMapAndTheStripAndTheConfigFetched() {
        newKid();
        addKid("Ben", 48.14, 11.58);
        // Off has no location, so it appears in the strip but gets no marker.
        addKid("Off", 0, 0);
        MapActivity activity = openMap();
        GoogleMap map = map(activity, R.id.map);
        // Kids' markers come first, then any dangers'.
        waitFor(() -> map.markers.size() >= 2 && map.markers.get(0).icon != null && map.markers.get(1).icon != null);
        // Ben is the second marker, which puts Mia first, and the camera starts on Mia's latitude.
        assertEquals("Ben", map.markers.get(1).title);
        assertTrue(map.markers.stream().noneMatch(m -> "Off".equals(m.title)));
        assertEquals(52.52, map.camera.target.latitude, 1e-9);
        waitFor(() -> WatchConfigManager.getInstance().getConfig().isValid());

        // With Mia at 1, Ben at 2 and Off at 3, tapping 2 centres on Ben.
        tapStrip(activity, 2);
        assertEquals(48.14, map.camera.target.latitude, 1e-9);
        tapStrip(activity, 0);
        // The all-kids entry fits bounds around Mia and Ben, so the southern edge is Ben's 48.14.
        assertEquals(48.14, map.camera.bounds.southwest.latitude, 1e-9);
        tapStrip(activity, 3);
        // A kid without a location only gets the phone-off toast.
        assertEquals(activity.getString(R.string.phone_is_off), ShadowToast.getTextOfLatestToast());
        tapStrip(activity, 4);
        // The entry after the last kid starts the add-device screen.
        assertEquals("AddDeviceStartActivity", started(activity));
    }

    @Test
    public void theStripSelectsTheKidItShowsAfterTheKidListChanged() throws InterruptedException {
        String mia = newKid();
        addKid("Ben", 48.14, 11.58);
        MapActivity activity = openMap();
        answerPendingRequests();   // the map's own kid load
        // Mia is deleted on the server while the map is still showing her.
        AppTest.<BaseResponse>call(cb -> ApiClient.getApi().deleteIndividualKid(new DeleteKidRequestBody(mia, ""), cb));
        // The kid list screen reloads the shared list; the strip still shows Mia and Ben.
        Robolectric.buildActivity(KidListActivity.class, menuRow(activity, R.string.kid_list)).setup();
        // The shared KidDataManager now holds only Ben.
        waitFor(() -> KidDataManager.getInstance().getKids().size() == 1);
        // The strip still lists Mia at 1 and Ben at 2, so tapping 2 must still centre on Ben and
        // not on whatever the shared list now has at that index.
        tapStrip(activity, 2);
        assertEquals(48.14, map(activity, R.id.map).camera.target.latitude, 1e-9);
    }

    @Test
    public void withoutKidsTheMapShowsNothingAndTheFencesClose() {
        logIn(uniq("none"));
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // With no kids, the strip holds only the all-kids entry and the add entry.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.kid_strip)).getAdapter().getItemCount() == 2);
        GoogleMap map = map(activity, R.id.map);
        // The camera object is kept so that the check can prove, by identity, that tapping the
        // all-kids entry left it untouched.
        Object camera = map.camera;
        tapStrip(activity, 0);
        assertTrue(map.markers.isEmpty() && camera == map.camera);
        activity.findViewById(R.id.fence_button).performClick();
        // The fence screen finishes as soon as it is set up when there is no kid.
        assertTrue(Robolectric.buildActivity(SetElectronicFenceActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get().isFinishing());
    }

    @Test
    public void drawerShowsTheKidAndOpensEachRow() {
        String kidId = newKid();
        JsonObject kid = TestApp.server.kid(kidId);
        // An online watch with 45 percent power and one notification gives the drawer a status
        // text, a battery icon and a notification row to show.
        kid.addProperty("online", true);
        kid.addProperty("power", 45);
        TestApp.server.addNotification(kidId, "1", "Hello", "text");
        MapActivity activity = openMap();
        waitFor(() -> "45%".equals(textOf(activity, R.id.status_text)));
        assertEquals("Mia", textOf(activity, R.id.kidNickname));
        // 45 percent is expected to show the battery30 icon.
        assertEquals(R.drawable.battery30, shadowOf(((ImageView) activity.findViewById(R.id.battery_icon)).getDrawable()).getCreatedFromResId());

        Toolbar bar = activity.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is clicked, which includes the one that opens the end
        // drawer.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        waitFor(() -> { // the frames that slide it in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.END);
        });
        // The row at position 2 is expected to switch away from the plain ic_notification icon
        // once the added notification is loaded.
        waitFor(() -> menuIcon(activity, 2) != R.drawable.ic_notification);

        // Pairs of a row title and the short name of the screen that row is expected to start.
        Object[] rows = {R.string.family, "FamilyActivity", R.string.notifications, "TabNotificationsActivity",
                R.string.settings, "WatchSettingsActivity", R.string.kid_list, "KidListActivity", R.string.help, "HelpWebActivity",
                R.string.feedback, "FeedBackH5Activity", R.string.preferences, "SettingsActivity",
                R.string.software_updates, "UpdateActivity", R.string.contact_us, "AboutActivity"};
        for (int i = 0; i < rows.length; i += 2) assertEquals(rows[i + 1], name(menuRow(activity, (Integer) rows[i])));
        // The show-all row starts nothing and instead fits the camera around the kids, whose only
        // northeast corner is Mia's 52.52.
        assertNull(menuRow(activity, R.string.show_all_kids_location));
        assertEquals(52.52, map(activity, R.id.map).camera.bounds.northeast.latitude, 1e-9);

        activity.findViewById(R.id.locateButton).performClick();
        // After locateButton is clicked here, the test waits until the user is no longer logged
        // in.
        waitFor(() -> !CommonUtil.isLoggedIn(activity));
        // A fresh install goes to the loading screen, else to the login.
        assertTrue(started(activity).matches("LoginActivity|LoadingActivity"));
    }

    /** A sleep window that ended a minute ago, within its hour, is over: the drawer shows the battery. */
    @Test
    public void drawerShowsNoSleepAfterTheWindowEnded() {
        JsonObject kid = TestApp.server.kid(newKid());
        // Server times are in seconds, so the window is built from epoch seconds.
        long now = System.currentTimeMillis() / 1000;
        JsonArray window = new JsonArray();
        // The window runs from two minutes ago to one minute ago, so it has ended even though the
        // watch still reports sleeping.
        window.add(now - 120);
        window.add(now - 60);
        kid.getAsJsonObject("config").add("sleep_time", window);
        kid.addProperty("sleeping", true);
        kid.addProperty("online", true);
        MapActivity activity = openMap();
        waitFor(() -> WatchConfigManager.getInstance().getConfig().isValid());
        // Locking the server object keeps the power change from landing in the middle of a reply.
        synchronized (TestApp.server) { // the server may be answering the first status
            kid.addProperty("power", 46);
        }
        tapStrip(activity, 1); // the status asked for again, now that the config has come
        waitFor(() -> "46%".equals(textOf(activity, R.id.status_text)));
    }

    @Test
    public void historyDrawsTheTrackBetweenThePickedTimes() {
        String kidId = newKid();
        // A second reported location gives the track a point after Mia's first one.
        TestApp.server.reportLocation(kidId, 52.53, 13.41, 30, "School");
        MapActivity activity = openMap();
        // The location entry row starts no screen.
        assertNull(menuRow(activity, R.string.location_entry));
        // Yesterday as the start and tomorrow as the end cover both reported points.
        pick(activity, R.id.history_start, -1);
        pick(activity, R.id.history_end, 1);
        activity.findViewById(R.id.history_show).performClick();
        GoogleMap map = map(activity, R.id.map);
        waitFor(() -> map.polylines.size() == 1);
        // Point 1 of the single polyline is the later School report, so the track follows the
        // reports in order.
        assertEquals(52.53, map.polylines.get(0).points.get(1).latitude, 1e-9);
    }

    /** Sets a history time's day DAYS from today in its dialog. */
    private static void pick(MapActivity activity, int field, int days) {
        activity.findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(days);
        ((DatePicker) dialog.findViewById(R.id.common_datePicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dialog's result before the next field is touched.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dangersNearTheKid() {
        // A unique name keeps dangers added by other tests from matching these checks.
        String name = uniq("Road ");
        // This danger is about 0.1 km north of Mia and has a picture and an info link.
        TestApp.server.addDanger(name, 52.521, 13.401, "http://127.0.0.1:1/pic.png", "http://127.0.0.1:1/info");
        TestApp.server.addDanger("Far" + name, 52.535, 13.40, "", "");   // 1.7 km off, beyond the map's 1 km
        newKid();
        MapActivity activity = openMap();
        GoogleMap map = map(activity, R.id.map);
        waitFor(() -> map.markers.stream().anyMatch(m -> name.equals(m.title)));
        assertTrue(map.markers.stream().noneMatch(m -> ("Far" + name).equals(m.title)));
        // The marker click listener returns true for a danger marker, meaning it handled the click
        // by opening the danger view.
        assertTrue(map.onMarkerClickListener.onMarkerClick(map.markers.stream().filter(m -> name.equals(m.title)).findFirst().get()));
        assertTrue(activity.findViewById(R.id.danger_view).isShown());
        // In this view tv_distance carries the bracketed danger name and tv_title carries the
        // distance.
        assertEquals("[" + name + "]", textOf(activity, R.id.tv_distance));
        assertEquals("0.1km", textOf(activity, R.id.tv_title));
        activity.findViewById(R.id.iv_pic).performClick();
        assertTrue(activity.findViewById(R.id.danger_pic).isShown());
        TextView link = activity.findViewById(R.id.tv_link);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        // Peeking keeps the intent queued, so started can still take it on the next line.
        assertEquals("http://127.0.0.1:1/info", shadowOf(activity).peekNextStartedActivity().getStringExtra("url"));
        assertEquals("DangerMoreInfoActivity", started(activity));
    }

    @Test
    public void liveTrackingStartsCountsDownAndStops() {
        String kidId = newKid();
        // The live button appears only for a kid whose features include live_tracking.
        TestApp.server.kid(kidId).getAsJsonArray("features").add("live_tracking");
        MapActivity activity = openMap();
        View live = activity.findViewById(R.id.live_button);
        waitFor(live::isShown);
        live.performClick();
        JsonObject config = TestApp.server.kid(kidId).getAsJsonObject("config");
        // Once tracking starts, the button shows a countdown whose text starts with "0".
        waitFor(() -> textOf(activity, R.id.live_button).startsWith("0"));
        assertTrue(config.get("livetracking_on").getAsBoolean());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After 61 seconds of looper time the countdown must be below "04:00"; comparing the
        // strings works because both have the same zero-padded minutes and seconds.
        assertTrue(textOf(activity, R.id.live_button).compareTo("04:00") < 0);
        live.performClick();
        waitFor(() -> textOf(activity, R.id.live_button).equals(activity.getString(R.string.live_tracking)));
        // The second click ends tracking: the label returns and the server flag goes off.
        assertFalse(config.get("livetracking_on").getAsBoolean());
    }
}
