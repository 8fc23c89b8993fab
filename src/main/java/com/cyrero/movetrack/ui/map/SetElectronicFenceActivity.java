package com.cyrero.movetrack.ui.map;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.FenceItem;
import com.cyrero.movetrack.httpservice.requestBody.SetFenceRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetFenceResponse;
import com.cyrero.movetrack.httpservice.responseBody.kidItem;
import com.cyrero.movetrack.ui.BaseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import retrofit.client.Response;

/**
 * The current kid's fences: the list from /kid/get_fence, a tapped fence shown on the map, and
 * every toggle or delete in the list pushed back whole with /kid/set_fence.
 */
public class SetElectronicFenceActivity extends BaseActivity {
    private static final String TAG = SetElectronicFenceActivity.class.getSimpleName();
    private FenceAdapter adapter;
    private GoogleMap map;
    private kidItem kid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kid = KidDataManager.getInstance().getCurrentKid();
        if (kid == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_set_electronic_fence);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fence_map)).getMapAsync(m -> map = m);
        RecyclerView list = (RecyclerView) findViewById(R.id.fence_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FenceAdapter(this);
        list.setAdapter(adapter);
        KidsWatchApp.getInstance().getBus().register(this);
        loadFences();
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) KidsWatchApp.getInstance().getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back only closes an open row.
        if (!adapter.clearSelection()) {
            super.onBackPressed();
        }
    }

    private void loadFences() {
        ApiClient.getApi().getFence(kid.kid_id, new BaseCallback<GetFenceResponse>(this, TAG) {
            @Override
            public void onDataReceived(GetFenceResponse response) {
                adapter.setFences(response.fences != null ? response.fences : new ArrayList<>());
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Sends the adapter's whole list, then shows the server's list again, which also undoes a
     * change the server refused.
     */
    private void pushFences() {
        ApiClient.getApi().setFence(new SetFenceRequestBody(kid.kid_id, kid.watch_imei, adapter.getFences()), new BaseCallback<BaseResponse>(this, TAG) {
            @Override
            public void onDataReceived(BaseResponse response) {
                loadFences();
            }

            @Override
            public void onFinished() {
                loadFences();
            }

            @Override
            public void handleErrorCode(int errorCode, Response response) {
                super.handleErrorCode(errorCode, response);
                loadFences();
            }
        });
    }

    @Subscribe
    public void receiveEvent(MapEvent event) {
        if (event.action.equals("SET_FENCE")) {
            pushFences();
        } else if (event.action.equals("SHOW_INDIVIDUAL_FENCE") && map != null) {
            FenceItem fence = adapter.getFences().get((Integer) event.payload);
            LatLng center = new LatLng(fence.location.get(0), fence.location.get(1));
            map.clear();
            map.addCircle(new CircleOptions().center(center).radius(toMetres(fence.radius)));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 15));
        }
    }

    /**
     * Fence radii are stored in degrees: RADIUS_BASE_DEGREE..RADIUS_MAX_DEGREE stand for
     * RADIUS_BASE..RADIUS_MAX metres, linearly.
     */
    static double toMetres(double degree) {
        return FenceItem.RADIUS_BASE + (degree - FenceItem.RADIUS_BASE_DEGREE)
                * (FenceItem.RADIUS_MAX - FenceItem.RADIUS_BASE) / (FenceItem.RADIUS_MAX_DEGREE - FenceItem.RADIUS_BASE_DEGREE);
    }
}
