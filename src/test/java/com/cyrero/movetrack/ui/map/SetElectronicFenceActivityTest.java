package com.cyrero.movetrack.ui.map;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.FenceItem;
import com.cyrero.movetrack.httpservice.requestBody.SetFenceRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SetElectronicFenceActivityTest extends AppTest {

    @Test
    public void fencesAreListedShownAddedSwitchedAndDeleted() {
        logIn("fence" + System.nanoTime());
        String kidId = MapActivityTest.addKid("Mia", 52.52, 13.40);
        TestApp.server.reportLocation(kidId, 52.53, 13.41, 30, "School Lane 1");
        AppTest.<BaseResponse>call(cb -> ApiClient.getApi().setFence(new SetFenceRequestBody(kidId, "", Collections.singletonList(
                new FenceItem("Home", Arrays.asList(52.52, 13.40), "Home Street", 0.0055, false))), cb));
        MapActivity map = MapActivityTest.openMap();
        map.findViewById(R.id.fence_button).performClick();
        SetElectronicFenceActivity activity = Robolectric.buildActivity(SetElectronicFenceActivity.class,
                shadowOf(map).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.fence_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        FenceViewHolder home = (FenceViewHolder) MapActivityTest.row(list, 0);
        assertEquals("Home", home.nameView.getText().toString());
        home.contentView.performClick();
        GoogleMap[] gm = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fence_map)).getMapAsync(m -> gm[0] = m);
        assertEquals(600, gm[0].circles.get(0).radius, 1e-6);

        activity.findViewById(R.id.fence_add).performClick();
        gm[0].onMapClickListener.onMapClick(new LatLng(52.53, 13.41));
        TextView address = activity.findViewById(R.id.fence_address);
        waitFor(() -> "School Lane 1".equals(address.getText().toString()));
        ((EditText) activity.findViewById(R.id.fence_name)).setText("School");
        SeekBar radius = activity.findViewById(R.id.fence_radius);
        radius.setProgress(150);
        activity.findViewById(R.id.fence_save).performClick();
        assertEquals(activity.getString(R.string.fence_radius_invalid), ShadowToast.getTextOfLatestToast());
        radius.setProgress(1000);
        assertEquals(1000, gm[0].circles.get(0).radius, 1e-6);
        activity.findViewById(R.id.fence_save).performClick();
        JsonObject kid = TestApp.server.kid(kidId);
        waitFor(() -> kid.getAsJsonArray("fences").size() == 2 && list.getAdapter().getItemCount() == 2);
        JsonObject school = kid.getAsJsonArray("fences").get(1).getAsJsonObject();
        assertEquals("School Lane 1", school.get("addr").getAsString());
        assertEquals(FenceItem.RADIUS_MAX_DEGREE, school.get("radius").getAsDouble(), 0);
        assertFalse(school.get("disabled").getAsBoolean());

        ((FenceViewHolder) MapActivityTest.row(list, 0)).icon.performClick();
        waitFor(() -> kid.getAsJsonArray("fences").get(0).getAsJsonObject().get("disabled").getAsBoolean());
        activity.findViewById(R.id.fence_switch).performClick();
        waitFor(() -> kid.getAsJsonArray("fences").get(1).getAsJsonObject().get("disabled").getAsBoolean());

        FenceViewHolder row = (FenceViewHolder) MapActivityTest.row(list, 1);
        row.contentView.performLongClick();
        row.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        // The list shows one row at once, before the server's answer.
        MapActivityTest.row(list, 0);
        assertEquals(1, list.getChildCount());
        waitFor(() -> kid.getAsJsonArray("fences").size() == 1);
        assertEquals("Home", kid.getAsJsonArray("fences").get(0).getAsJsonObject().get("name").getAsString());
    }
}
