/*
 * Exercises the kid list against the fake server and the local cache: rows filled from the server,
 * the cached list when offline, pull to refresh, row and avatar taps, swipe to delete, and the
 * survey dialog. addKid, openList and row are shared with the add-kid tests. openList waits until
 * the progress layout is no longer visible. row lays the recycler view out by hand before reading
 * a holder, because holders exist only for laid-out positions.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.QuestionnaireManager;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.dataservice.InfoProviderContract;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.AddKidRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.AddKidResponse;
import com.cyrero.movetrack.ui.dialog.CheckboxDialog;
import com.cyrero.movetrack.ui.map.MapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KidListActivityTest extends AppTest {
    private final KidsWatchApp app = (KidsWatchApp) RuntimeEnvironment.getApplication();

    static String addKid(String name, String imei) {
        // Adds the kid through the API client for the logged-in account and returns the new kid's
        // id from the response.
        return AppTest.<AddKidResponse>call(cb -> ApiClient.getApi().addKid(new AddKidRequestBody.AddkidRequestBodyBuilder(imei)
                .nickname(name).watch_number("+4915112345").location_icon("1").build(), cb)).getKidId();
    }

    static KidListActivity openList() {
        KidListActivity list = Robolectric.buildActivity(KidListActivity.class).setup().get();
        waitFor(() -> list.progressLayout.getVisibility() != View.VISIBLE);
        return list;
    }

    static KidViewHolder row(KidListActivity list, int position) {
        RecyclerView view = list.findViewById(R.id.kids_list_view);
        int width = list.getResources().getDisplayMetrics().widthPixels;
        // Measures at screen width with an unspecified height and lays out 800 pixels tall, so a
        // position beyond that height has no holder and comes back null.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, width, 800);
        return (KidViewHolder) view.findViewHolderForAdapterPosition(position);
    }

    private int cachedKids(String userId) {
        // Counts the kid rows cached for this user through the content provider, and the try block
        // closes the cursor.
        try (Cursor c = app.getContentResolver().query(InfoProviderContract.KidColumns.buildUserUri(userId), null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void listShowsServerKidsAndTheCacheOffline() {
        String user = logIn(uniq("kl"));
        String kidId = addKid("Mia", imei());
        // The reported address is what the row's detail line must show.
        TestApp.server.reportLocation(kidId, 52.52, 13.40, 30, "Park Street 5");

        KidListActivity list = openList();
        KidViewHolder row = row(list, 0);
        assertEquals("Mia", row.nameText.getText().toString());
        assertEquals("Park Street 5", row.detailText.getText().toString());
        assertFalse(row.statusText.getText().toString().isEmpty());
        assertEquals(kidId, KidDataManager.getInstance().getKids().get(0).kid_id);
        assertEquals(1, cachedKids(user));

        // Removing the active network and the in-memory kids leaves the cache as the only source
        // for the second list.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        KidDataManager.getInstance().clearKids();
        KidListActivity offline = openList();
        assertEquals("Park Street 5", row(offline, 0).detailText.getText().toString());
        assertEquals(kidId, KidDataManager.getInstance().getKids().get(0).kid_id);
    }

    @Test
    public void pullToRefreshReloadsARowTapOpensTheMapAndTheAvatarTheKidsInfo() throws Exception {
        logIn(uniq("kr"));
        addKid("Ana", imei());
        KidListActivity list = openList();
        // The second kid is added after the list opened, so only the refresh can show it.
        String kidId = addKid("Bo", imei());
        // The refresh listener is read from the private mListener field by reflection and called
        // directly, in place of a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.swipeRefreshLayout)).onRefresh();
        waitFor(() -> KidDataManager.getInstance().getKids().size() == 2);
        assertEquals("Bo", row(list, 1).nameText.getText().toString());

        // A tap on the row's action area makes this kid the current one and starts the map.
        row(list, 1).actionLayout.performClick();
        assertEquals(kidId, KidDataManager.getInstance().getCurrentKidId());
        assertEquals(MapActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        row(list, 1).avatarImage.performClick();
        // The info screen is awaited with peek, which leaves the intent queued for the get below.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(ModifyKidInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(kidId, info.getStringExtra("id"));
    }

    @Test
    public void swipeAndConfirmDeletesTheKidAndItsCacheEntry() {
        String user = logIn(uniq("kd"));
        String kidId = addKid("Cy", imei());
        KidListActivity list = openList();
        KidViewHolder row = row(list, 0);
        // Scrolls the sliding view by the delete button's width, then sends ACTION_UP so the view
        // settles open with the button shown.
        row.slidingView.scrollTo(row.deleteButton.getWidth(), 0);
        row.slidingView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(row.deleteButton.isShown());
        row.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
        waitFor(() -> KidDataManager.getInstance().getKids().isEmpty());

        assertNull(TestApp.server.kid(kidId));
        // After the deletion the server record, the adapter rows and the cached rows are all gone.
        assertEquals(0, list.<RecyclerView>findViewById(R.id.kids_list_view).getAdapter().getItemCount());
        assertEquals(0, cachedKids(user));
        // With no kids left, the newest dialog shows the add button.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.add).isShown());
    }

    private static List<Dialog> surveys() {
        // Only CheckboxDialog instances count as surveys, so other dialogs on the list are
        // ignored.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CheckboxDialog).collect(Collectors.toList());
    }

    @Test
    public void surveyOnTheListWhenTheSimIsGermanUntilAnsweredWithNoReminder() {
        // A German SIM country is what makes the list offer the survey.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        logIn(uniq("ks"));
        Robolectric.buildActivity(KidListActivity.class).setup();
        waitFor(() -> surveys().size() == 1);
        Dialog survey = surveys().get(0);
        ((CheckBox) survey.findViewById(R.id.checkbox_remind)).setChecked(true);
        // Ticking no-reminder and then cancel closes the dialog and still opens the survey address
        // in a browser.
        survey.findViewById(R.id.checkbox_cancel).performClick();
        waitFor(() -> !survey.isShowing());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(QuestionnaireManager.surveyResponse.survey_url, browser.getDataString());

        Robolectric.buildActivity(KidListActivity.class).setup();
        // A second list waits for the stored survey response to become invalid, and no new survey
        // dialog appears, so the count stays at one.
        waitFor(() -> !QuestionnaireManager.surveyResponse.isValid());
        assertEquals(1, surveys().size());
    }
}
