/*
 * Drives the fence screen for the current kid. The adapter holds the fence list fetched from the
 * server, and every change is sent back and then reloaded from it. The map shows either one tapped
 * fence or the circle of a fence being added. The activity hears from the list through the event
 * bus, which is registered in onCreate and unregistered in onDestroy. The map arrives
 * asynchronously, so drawing code checks it for null. Radii are metres on the seek bar and degrees
 * on FenceItem, and toMetres and toDegrees convert between the two.
 */
package com.cyrero.movetrack.ui.map;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.FenceItem;
import com.cyrero.movetrack.httpservice.requestBody.SetFenceRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.SetFenceStatusBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetAddressByLatLngResponse;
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
import java.util.Arrays;

import retrofit.client.Response;

/**
 * The current kid's fences: the list from /kid/get_fence, a tapped fence shown on the map, and
 * every toggle, delete or added fence pushed back whole with /kid/set_fence. The switch turns all
 * fences off or on at once.
 */
public class SetElectronicFenceActivity extends BaseActivity {
    private static final String TAG = SetElectronicFenceActivity.class.getSimpleName();
    private FenceAdapter adapter;
    private GoogleMap map;
    private kidItem kid;
    private View addPanel;
    private EditText nameInput;
    private TextView addressText;
    private SeekBar radiusBar;
    private ImageView switchButton;
    /** The centre of the fence being added: the kid's last place, or where the map was tapped. */
    private LatLng newCentre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a current kid the activity finishes before setContentView, leaving every view
        // and the adapter null, which is why onDestroy checks the adapter.
        kid = KidDataManager.getInstance().getCurrentKid();
        if (kid == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_set_electronic_fence);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fence_map)).getMapAsync(m -> {
            map = m;
            map.setOnMapClickListener(point -> {
                // Taps move the new fence's centre only while the add panel is open; otherwise
                // they are ignored.
                if (addPanel.getVisibility() == View.VISIBLE) {
                    newCentre = point;
                    showNewFence();
                    loadAddress();
                }
            });
        });
        switchButton = findViewById(R.id.fence_switch);
        // If any fence is on, a press sends disabled=true for all of them; if all are off or the
        // list is empty, it sends false.
        switchButton.setOnClickListener(v -> setAllDisabled(anyEnabled()));
        addPanel = findViewById(R.id.fence_add_panel);
        nameInput = findViewById(R.id.fence_name);
        addressText = findViewById(R.id.fence_address);
        radiusBar = findViewById(R.id.fence_radius);
        radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showNewFence();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.fence_add).setOnClickListener(v -> startAdding());
        findViewById(R.id.fence_save).setOnClickListener(v -> saveNewFence());
        RecyclerView list = findViewById(R.id.fence_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FenceAdapter(this);
        list.setAdapter(adapter);
        // Registered only after the adapter exists, since receiveEvent reads the adapter's list.
        KidsWatchApp.getInstance().getBus().register(this);
        loadFences();
    }

    @Override
    protected void onDestroy() {
        // The adapter is null only when onCreate returned early, before register; Otto rejects
        // unregistering an object it never registered.
        if (adapter != null) KidsWatchApp.getInstance().getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back only closes the add panel or an open row.
        if (addPanel.getVisibility() == View.VISIBLE) {
            addPanel.setVisibility(View.GONE);
            // Removes the preview circle of the abandoned new fence.
            if (map != null) map.clear();
        } else if (!adapter.clearSelection()) {
            super.onBackPressed();
        }
    }

    private void loadFences() {
        ApiClient.getApi().getFence(kid.kid_id, new BaseCallback<GetFenceResponse>(this, TAG) {
            @Override
            public void onDataReceived(GetFenceResponse response) {
                // A missing list becomes an empty one, so the adapter and anyEnabled never see
                // null.
                adapter.setFences(response.fences != null ? response.fences : new ArrayList<>());
                // The switch is dimmed to 0.4 alpha when every fence is off or there are none.
                switchButton.setAlpha(anyEnabled() ? 1f : 0.4f);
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
        // SHOW_INDIVIDUAL_FENCE carries an Integer payload used as an index into the adapter's
        // list.
        if (event.action.equals("SET_FENCE")) {
            pushFences();
        } else if (event.action.equals("SHOW_INDIVIDUAL_FENCE") && map != null) {
            FenceItem fence = adapter.getFences().get((Integer) event.payload);
            // Latitude comes first, then longitude, the order in which saveNewFence writes it.
            LatLng center = new LatLng(fence.location.get(0), fence.location.get(1));
            map.clear();
            // Stored radii are in degrees, but the map circle needs metres.
            map.addCircle(new CircleOptions().center(center).radius(toMetres(fence.radius)));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 15));
        }
    }

    private boolean anyEnabled() {
        // Returns false for an empty list, so the switch then sends disabled=false.
        for (FenceItem fence : adapter.getFences()) {
            if (!fence.disabled) return true;
        }
        return false;
    }

    /** /kid/set_fence with only the flag: every fence of the kid on or off. */
    private void setAllDisabled(boolean disabled) {
        ApiClient.getApi().setFenceStatus(new SetFenceStatusBody(kid.kid_id, kid.watch_imei, disabled), new BaseCallback<BaseResponse>(this, TAG) {
            @Override
            public void onDataReceived(BaseResponse response) {
                loadFences();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** Opens the add panel on the kid's last place, with the smallest radius. */
    private void startAdding() {
        adapter.clearSelection();
        nameInput.setText("");
        // The seek bar works in metres, so it starts at RADIUS_BASE; the cast drops any fraction.
        radiusBar.setProgress((int) FenceItem.RADIUS_BASE);
        // Only a location of exactly two values gives a starting centre; otherwise nothing is
        // drawn until the user taps the map.
        newCentre = kid.location != null && kid.location.size() == 2 ? new LatLng(kid.location.get(0), kid.location.get(1)) : null;
        addPanel.setVisibility(View.VISIBLE);
        showNewFence();
        loadAddress();
    }

    /** The new fence's circle on the map. */
    private void showNewFence() {
        // Also returns once the panel is closed, so seek bar changes then draw nothing.
        if (map == null || newCentre == null || addPanel.getVisibility() != View.VISIBLE) return;
        map.clear();
        // The progress is used directly as metres, unlike stored radii, which go through toMetres.
        map.addCircle(new CircleOptions().center(newCentre).radius(radiusBar.getProgress()));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(newCentre, 15));
    }

    /** The address of the new fence's centre, from the server's geocoder. */
    private void loadAddress() {
        addressText.setText("");
        if (newCentre == null) return;
        // Captured so that a late reply can be matched against the centre it was asked for.
        final LatLng centre = newCentre;
        ApiClient.getApi().getAddressByLatLngInGoogle(centre.latitude, centre.longitude, CommonUtil.getLanguage(), new BaseCallback<GetAddressByLatLngResponse>(this, TAG) {
            @Override
            public void onDataReceived(GetAddressByLatLngResponse response) {
                // This is a reference comparison. If the user tapped again meanwhile, newCentre is
                // a new LatLng, so this stale address is dropped and the newer call fills the
                // text.
                if (centre == newCentre) addressText.setText(response.addr);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** Adds the fence to the list and pushes the list, if its radius is within FenceItem's bounds. */
    private void saveNewFence() {
        if (newCentre == null) return;
        // The address is whatever the text view shows, which is empty if the geocoder has not
        // answered yet; the new fence starts enabled.
        FenceItem fence = new FenceItem(nameInput.getText().toString(), new ArrayList<>(Arrays.asList(newCentre.latitude, newCentre.longitude)),
                addressText.getText().toString(), toDegrees(radiusBar.getProgress()), false);
        // An invalid radius keeps the panel open so the user can change it.
        if (!fence.isValid()) {
            CommonUtil.showShortToast(this, getString(R.string.fence_radius_invalid));
            return;
        }
        // The fence is added to the list that pushFences sends; the server's reply then replaces
        // the list.
        adapter.getFences().add(fence);
        addPanel.setVisibility(View.GONE);
        map.clear();
        pushFences();
    }

    /**
     * Fence radii are stored in degrees: RADIUS_BASE_DEGREE..RADIUS_MAX_DEGREE stand for
     * RADIUS_BASE..RADIUS_MAX metres, linearly.
     */
    static double toMetres(double degree) {
        // Example: a degree value halfway between the two degree bounds gives halfway between
        // RADIUS_BASE and RADIUS_MAX metres, and RADIUS_BASE_DEGREE gives exactly RADIUS_BASE.
        return FenceItem.RADIUS_BASE + (degree - FenceItem.RADIUS_BASE_DEGREE)
                * (FenceItem.RADIUS_MAX - FenceItem.RADIUS_BASE) / (FenceItem.RADIUS_MAX_DEGREE - FenceItem.RADIUS_BASE_DEGREE);
    }

    /** The inverse of toMetres, exact at both ends so that 200 and 1000 m stay within bounds. */
    static double toDegrees(double metres) {
        // t is the fraction of the metre range: 0 at RADIUS_BASE and 1 at RADIUS_MAX.
        double t = (metres - FenceItem.RADIUS_BASE) / (FenceItem.RADIUS_MAX - FenceItem.RADIUS_BASE);
        // Written as a blend of the two ends, so t = 0 and t = 1 return the bound constants
        // themselves with no rounding drift.
        return FenceItem.RADIUS_BASE_DEGREE * (1 - t) + FenceItem.RADIUS_MAX_DEGREE * t;
    }
}
