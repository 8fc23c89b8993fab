/*
 * Follows one kid's fences through the fence screen, which is started from the map's fence button.
 * A fence set up through ApiClient is listed and drawn. A new fence is placed by a map tap, named,
 * and saved once its radius passes the check. Fences are then switched off one at a time, and one
 * is deleted. Each step is checked against the fences array that TestApp.server holds for the kid,
 * polled with waitFor because writes land asynchronously.
 */
package com.cyrero.movetrack.ui.map;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.SeekBar;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.FenceItem;
import com.cyrero.movetrack.httpservice.requestBody.SetFenceRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.cyrero.movetrack.ui.map.MapActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SetElectronicFenceActivityTest extends AppTest {

    private static FenceViewHolder row(RecyclerView list, int position) {
        // Narrows the shared row lookup to the fence holder, so the position must hold a fence
        // row.
        return (FenceViewHolder) MapActivityTest.row(list, position);
    }

    @Test
    public void fencesAreListedShownAddedSwitchedAndDeleted() {
        String kidId = newKid();
        // This report is the address the new fence is expected to show after the map is tapped at
        // the same spot.
        TestApp.server.reportLocation(kidId, 52.53, 13.41, 30, "School Lane 1");
        // The preset fence is stored through the API before the screen opens, so the list starts
        // with exactly one entry.
        AppTest.<BaseResponse>call(cb -> ApiClient.getApi().setFence(new SetFenceRequestBody(kidId, "", Collections.singletonList(
                new FenceItem("Home", Arrays.asList(52.52, 13.40), "", 0.0055, false))), cb));
        MapActivity map = openMap();
        map.findViewById(R.id.fence_button).performClick();
        SetElectronicFenceActivity activity = Robolectric.buildActivity(SetElectronicFenceActivity.class,
                shadowOf(map).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.fence_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).contentView.performClick();
        GoogleMap gm = map(activity, R.id.fence_map);
        // The preset fence's stored radius is expected to be drawn as a 600 m circle.
        assertEquals(600, gm.circles.get(0).radius, 1e-6);

        activity.findViewById(R.id.fence_add).performClick();
        // In add mode, a tap on the fence map places the new fence and looks up its address.
        gm.onMapClickListener.onMapClick(new LatLng(52.53, 13.41));
        waitFor(() -> "School Lane 1".equals(textOf(activity, R.id.fence_address)));
        ((EditText) activity.findViewById(R.id.fence_name)).setText("School");
        SeekBar radius = activity.findViewById(R.id.fence_radius);
        // Progress 150 is refused with fence_radius_invalid and nothing is saved, while 1000 is
        // accepted below.
        radius.setProgress(150);
        activity.findViewById(R.id.fence_save).performClick();
        assertEquals(activity.getString(R.string.fence_radius_invalid), ShadowToast.getTextOfLatestToast());
        radius.setProgress(1000);
        activity.findViewById(R.id.fence_save).performClick();
        waitFor(() -> TestApp.server.kid(kidId).getAsJsonArray("fences").size() == 2 && list.getAdapter().getItemCount() == 2);
        // Everything from ,"isDel onward is cut away, so only the leading fields of the stored
        // fence are compared.
        assertEquals("{\"name\":\"School\",\"location\":[52.53,13.41],\"addr\":\"School Lane 1\",\"radius\":0.01,\"disabled\":false",
                TestApp.server.kid(kidId).getAsJsonArray("fences").get(1).toString().replaceAll(",\"isDel.*", ""));

        row(list, 0).icon.performClick();
        // The icon on row 0 switches off the first fence.
        waitFor(() -> disabled(kidId, 0));
        activity.findViewById(R.id.fence_switch).performClick();
        // The screen's own switch acts on the fence it currently shows, which is the newly saved
        // one at index 1.
        waitFor(() -> disabled(kidId, 1));

        // A long press reveals the row's delete button, and deleting asks for confirmation in a
        // dialog.
        row(list, 0).contentView.performLongClick();
        row(list, 0).deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        // The rows show the shorter list at once, before the server's answer.
        assertEquals("School", row(list, 0).nameView.getText().toString());
        waitFor(() -> TestApp.server.kid(kidId).getAsJsonArray("fences").size() == 1);
    }

    private static boolean disabled(String kidId, int fence) {
        // Reads the disabled flag of the fence at that index in the server's stored array.
        return TestApp.server.kid(kidId).getAsJsonArray("fences").get(fence).getAsJsonObject().get("disabled").getAsBoolean();
    }
}
