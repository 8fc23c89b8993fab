/*
 * Wires the screen in onCreate and then reacts: a TouchableWrapper holding a SupportMapFragment is
 * added in code, the activity registers on the app bus and for fence_event broadcasts, and
 * getMapAsync returns the map in onMapReady. showKids redraws the map from scratch out of three
 * sources: KidDataManager's kids, the dangers list and the optional history track. Replies from
 * loadDangers and loadTrack replace those fields and redraw, and the live button follows the watch
 * config that arrives as KID_CONFIG_GET_SUCCESS.
 */
package com.cyrero.movetrack.ui.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.AppUtils;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.dataservice.DataRefreshable;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.WatchConfigInfo.WatchConfig;
import com.cyrero.movetrack.httpservice.responseBody.DangersResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetKidLocationsResponse;
import com.cyrero.movetrack.httpservice.responseBody.kidItem;
import com.cyrero.movetrack.ui.BaseActivity;
import com.cyrero.movetrack.ui.map.time.DateTimePickDialog;
import com.cyrero.movetrack.ui.update.WatchUpdateManager;
import com.cyrero.movetrack.view.DangerBottomView;
import com.cyrero.movetrack.view.DangerPicView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The main screen: the kids on the map, the kid strip under the toolbar and the menu drawer on the
 * end edge, the dangers near the current kid, its location history and its live tracking. The
 * strip, the drawer and the data managers post MapEvents; this screen answers them.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback {
    private static final String TAG = MapActivity.class.getSimpleName();
    /** The radius, in metres, of the /lbs/nearby search around the current kid. */
    private static final double DANGER_RADIUS = 1000;
    /** How long one live tracking request lasts, in seconds. */
    private static final int LIVE_TRACKING_SECONDS = 300;
    /**
     * Day-month-year with 24-hour time; the bar's texts in this form are what loadTrack hands to
     * AppUtils.parseDateToEpochSeconds.
     */
    private static final String HISTORY_FORMAT = "dd-MM-yyyy HH:mm";
    /**
     * Null until onMapReady; showKids, showAllKids and the track reply check it first.
     */
    private GoogleMap map;
    private DrawerLayout drawerLayout;
    private MapNavigationMenu navigationMenu;
    private RecyclerView kidStrip;
    private View historyBar;
    private TextView historyStart;
    private TextView historyEnd;
    private TextView liveButton;
    private DangerBottomView dangerView;
    private DangerPicView dangerPicView;
    /** The history track on the map, or null when none is shown. */
    private List<LatLng> track;
    /**
     * Replaced, not changed in place, by each dangers reply; showKids redraws from it.
     */
    private List<DangersResponse.Danger> dangers = new ArrayList<>();
    /**
     * Rebuilt on every showKids, since map.clear drops the old markers; showDanger looks tapped
     * markers up here.
     */
    private final Map<Marker, DangersResponse.Danger> dangerMarkers = new HashMap<>();
    /** Runs while the current kid's watch is live tracked. */
    private CountDownTimer liveCountdown;
    /**
     * True while the camera follows the current kid. A touch on the map stops it; choosing a kid
     * starts it again.
     */
    private boolean following = true;
    /** A push message's fence_event: its text is shown and the kids' places are loaded again. */
    private final BroadcastReceiver fenceEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonUtil.showLongToast(context, intent.getStringExtra("message"));
            KidDataManager.getInstance().loadKids();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Set before setupDrawer, whose toggle keeps the toolbar's own navigation icon.
        toolbar.setNavigationIcon(R.drawable.map_nav_menu);
        findViewById(R.id.fence_button).setOnClickListener(v -> startActivity(new Intent(this, SetElectronicFenceActivity.class)));
        liveButton = findViewById(R.id.live_button);
        // A null countdown means no tracking is running, so the tap starts it; otherwise the tap
        // stops it.
        liveButton.setOnClickListener(v -> requestLiveTracking(liveCountdown == null));
        historyBar = findViewById(R.id.history_bar);
        historyStart = findViewById(R.id.history_start);
        historyEnd = findViewById(R.id.history_end);
        // Each picker opens with its text's current value and is given that text view.
        historyStart.setOnClickListener(v -> new DateTimePickDialog(this, historyStart.getText().toString(), true).showDialog(historyStart));
        historyEnd.setOnClickListener(v -> new DateTimePickDialog(this, historyEnd.getText().toString(), true).showDialog(historyEnd));
        findViewById(R.id.history_show).setOnClickListener(v -> loadTrack());
        dangerView = findViewById(R.id.danger_view);
        dangerPicView = findViewById(R.id.danger_pic);
        dangerView.setOnPicClickListener(url -> {
            dangerPicView.setImageUrl(url);
            dangerPicView.setVisibility(View.VISIBLE);
        });
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationMenu = (MapNavigationMenu) getSupportFragmentManager().findFragmentById(R.id.navigation_menu);
        navigationMenu.setupDrawer(R.id.navigation_menu, drawerLayout, toolbar);

        kidStrip = findViewById(R.id.kid_strip);
        kidStrip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // This first adapter shows the kid list as it is now; MAP_UPDATE_KIDS_INFO replaces it.
        kidStrip.setAdapter(new KidsMapAdapter(this));

        // The map fragment sits in a TouchableWrapper, which can only be made in code.
        TouchableWrapper wrapper = new TouchableWrapper(this);
        // The wrapper takes the id R.id.map so the fragment transaction can add into it; added at
        // index 0, it sits beneath the container's other children, which draw over the map.
        wrapper.setId(R.id.map);
        // Any touch on the map stops following, so the next showKids leaves the camera where the
        // user moved it.
        wrapper.setTouchListener(event -> following = false);
        ((ViewGroup) findViewById(R.id.map_container)).addView(wrapper, 0);
        SupportMapFragment mapFragment = new SupportMapFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.map, mapFragment).commitNow();

        // Registered before the config fetch, so the KID_CONFIG_GET_SUCCESS that may follow
        // reaches receiveEvent.
        KidsWatchApp.getInstance().getBus().register(this);
        registerReceiver(fenceEventReceiver, new IntentFilter("fence_event"));
        // The caller marked the config invalid; the upgrade prompt needs this activity as context.
        WatchConfigManager.getInstance().fetchWatchConfig();
        WatchUpdateManager.getInstance().checkAndPromptUpgrade(MapActivity.class.getSimpleName(), this);
        // onMapReady comes later on the main thread; until then map is null and showKids does
        // nothing.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMarkerClickListener(this::showDanger);
        // Draws whatever kids and dangers arrived before the map was ready.
        showKids();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fresh positions arrive as MAP_UPDATE_KIDS_INFO.
        KidDataManager.getInstance().loadKids();
        // The menu's kid details are refreshed on every return to this screen.
        navigationMenu.refreshInfo();
    }

    @Override
    protected void onDestroy() {
        // Cancelled first so no tick writes to the button after the activity is gone.
        if (liveCountdown != null) liveCountdown.cancel();
        // Unregistered here, matching onCreate, so bus events and fence broadcasts keep arriving
        // while the screen is in the background.
        KidsWatchApp.getInstance().getBus().unregister(this);
        unregisterReceiver(fenceEventReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes, in order, the open drawer, then the history bar with its track, and only
        // then leaves the screen.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if (historyBar.getVisibility() == View.VISIBLE) {
            historyBar.setVisibility(View.GONE);
            // Clearing track before showKids redraws the map without the polyline.
            track = null;
            showKids();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void receiveEvent(MapEvent event) {
        // Every MapEvent on the bus arrives here; actions not listed are ignored.
        switch (event.action) {
            case "MAP_UPDATE_KIDS_INFO":
                // KidsMapAdapter copies the kid list when made, so a new list needs a new adapter.
                kidStrip.setAdapter(new KidsMapAdapter(this));
                showKids();
                loadDangers();
                break;
            case "MAP_UPDATE_ALL_KIDS":
                KidDataManager.getInstance().loadKids();
                break;
            case "MAP_SHOW_KID_POSITION":
                // The newly chosen kid needs its own config, menu info and dangers; with following
                // on, showKids centres on it.
                following = true;
                WatchConfigManager.getInstance().fetchWatchConfig();
                navigationMenu.refreshInfo();
                showKids();
                loadDangers();
                break;
            case "MAP_SHOW_ALL_KIDS_POSITION":
                showAllKids();
                break;
            case "MAP_SHOW_KID_LOCATIONS":
                showHistoryBar();
                break;
            // The config fetched in onCreate or on a kid change arrives here, and the live button
            // follows it.
            case "KID_CONFIG_GET_SUCCESS":
                showLiveTracking();
                break;
        }
    }

    /**
     * A location is a two-element list, latitude then longitude; any other size counts as none.
     */
    private static boolean hasLocation(kidItem kid) {
        return kid.location != null && kid.location.size() == 2;
    }

    /**
     * One marker per kid with a location, its icon the kid's round avatar. The current kid's marker
     * is highlighted and, while followed, centred. Then the dangers' markers and the history track.
     */
    private void showKids() {
        if (map == null) return;
        // map.clear removes every marker and polyline, so kids, dangers and the track are all
        // drawn again below.
        map.clear();
        kidItem current = KidDataManager.getInstance().getCurrentKid();
        for (kidItem kid : KidDataManager.getInstance().getKids()) {
            if (!hasLocation(kid)) continue;
            LatLng position = new LatLng(kid.location.get(0), kid.location.get(1));
            Marker marker = map.addMarker(new MarkerOptions().position(position).title(kid.nickname));
            // The avatar loads asynchronously; MarkerTarget gets the marker, the 80 by 80 size and
            // whether this is the current kid, with boy_avatar used while loading and on error.
            CommonUtil.loadImage(this, CommonUtil.getProfileImageUri(kid)).asBitmap()
                    .placeholder(R.drawable.boy_avatar)
                    .error(R.drawable.boy_avatar)
                    .into(new MarkerTarget(80, 80, marker, kid == current));
            // Compared by reference, so the highlight and centring apply only when getCurrentKid
            // returns an element of getKids.
            if (kid == current && following) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
            }
        }
        dangerMarkers.clear();
        for (DangersResponse.Danger danger : dangers) {
            LatLng position = new LatLng(danger.getLocation().getLat(), danger.getLocation().getLng());
            dangerMarkers.put(map.addMarker(new MarkerOptions().position(position).title(danger.getName())), danger);
        }
        if (track != null) {
            map.addPolyline(new PolylineOptions().addAll(track));
        }
    }

    private void showAllKids() {
        // Only kids with a location widen the bounds; building empty bounds throws, so the any
        // flag guards the call.
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        boolean any = false;
        for (kidItem kid : KidDataManager.getInstance().getKids()) {
            if (hasLocation(kid)) {
                bounds.include(new LatLng(kid.location.get(0), kid.location.get(1)));
                any = true;
            }
        }
        if (map != null && any) {
            following = false;
            // 100 pixels of padding keep the outermost markers off the edges, and following stops
            // so the next showKids keeps this view.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        }
    }

    /** Asks /lbs/nearby for the dangers around the current kid and marks them on the map. */
    private void loadDangers() {
        kidItem kid = KidDataManager.getInstance().getCurrentKid();
        // Without a current kid that has a location there is no centre to search around, so the
        // old dangers stay.
        if (kid == null || !hasLocation(kid)) return;
        ApiClient.getApi().getDangers(kid.location.get(0), kid.location.get(1), DANGER_RADIUS, new BaseCallback<DangersResponse>(this, TAG) {
            @Override
            public void onDataReceived(DangersResponse response) {
                // A missing list becomes empty, so showKids below removes the old danger markers.
                dangers = response.dangers != null ? response.dangers : new ArrayList<>();
                showKids();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** A tap on a danger's marker shows its card; other markers keep their default behaviour. */
    private boolean showDanger(Marker marker) {
        DangersResponse.Danger danger = dangerMarkers.get(marker);
        kidItem kid = KidDataManager.getInstance().getCurrentKid();
        if (danger == null || kid == null || !hasLocation(kid)) return false;
        dangerView.bind(this, kid.location, danger);
        dangerView.setVisibility(View.VISIBLE);
        return true;
    }

    /** The history bar, its times first set to the whole of today. */
    private void showHistoryBar() {
        drawerLayout.closeDrawer(Gravity.END);
        // Filled only on the first show, so times the user picked survive closing and reopening
        // the bar.
        if (historyStart.length() == 0) {
            SimpleDateFormat format = new SimpleDateFormat(HISTORY_FORMAT, Locale.US);
            Calendar day = Calendar.getInstance();
            // Today 00:00 to 23:59 on the device clock; the format leaves out seconds.
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            historyStart.setText(format.format(day.getTime()));
            day.set(Calendar.HOUR_OF_DAY, 23);
            day.set(Calendar.MINUTE, 59);
            historyEnd.setText(format.format(day.getTime()));
        }
        historyBar.setVisibility(View.VISIBLE);
    }

    /** Loads the current kid's locations between the bar's two times and draws them as a track. */
    private void loadTrack() {
        kidItem kid = KidDataManager.getInstance().getCurrentKid();
        if (kid == null) return;
        long start = AppUtils.parseDateToEpochSeconds(historyStart.getText().toString());
        long end = AppUtils.parseDateToEpochSeconds(historyEnd.getText().toString());
        ApiClient.getApi().getKidLocations(kid.kid_id, start, end, new BaseCallback<GetKidLocationsResponse>(this, TAG) {
            @Override
            public void onDataReceived(GetKidLocationsResponse response) {
                // A fresh list per reply, so a new load replaces the old track.
                track = new ArrayList<>();
                LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                if (response.locations != null) {
                    for (GetKidLocationsResponse.LocationListItem item : response.locations) {
                        // Entries that are not a latitude and longitude pair are dropped; a
                        // five-entry reply with one bad entry draws four points.
                        if (item.location == null || item.location.size() != 2) continue;
                        LatLng point = new LatLng(item.location.get(0), item.location.get(1));
                        track.add(point);
                        bounds.include(point);
                    }
                }
                // Following stops so showKids draws the track without moving to the kid; the
                // camera then frames the track, and an empty reply leaves it where it is, since
                // empty bounds cannot be built.
                following = false;
                showKids();
                if (map != null && !track.isEmpty()) {
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The live button shows for a watch whose config offers live tracking, counting down while the
     * tracking the config holds has time left.
     */
    private void showLiveTracking() {
        WatchConfig config = WatchConfigManager.getInstance().getConfig();
        liveButton.setVisibility(config.isLiveTrackCustomized() ? View.VISIBLE : View.GONE);
        // Seconds left are start plus duration minus now: started at 1000 for 300 with now at 1100
        // leaves 200, shown as 03:20. A past end gives zero or less, and startCountdown then shows
        // only the label.
        long left = config.getLivetracking_start_time() + config.getLivetracking_duration() - System.currentTimeMillis() / 1000;
        startCountdown(config.isLiveTrackCustomized() && config.isLivetracking_on() ? left : 0);
    }

    /** Counts the seconds down on the live button as mm:ss; 0 or less shows the button's label. */
    private void startCountdown(long seconds) {
        // Any running countdown is cancelled first, so only one timer writes to the button.
        if (liveCountdown != null) liveCountdown.cancel();
        liveCountdown = null;
        liveButton.setText(R.string.live_tracking);
        if (seconds <= 0) return;
        liveCountdown = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisLeft) {
                // Rounds up to whole seconds, so 299,500 ms shows 05:00 rather than 04:59.
                long left = (millisLeft + 999) / 1000;
                liveButton.setText(String.format(Locale.US, "%02d:%02d", left / 60, left % 60));
            }

            @Override
            public void onFinish() {
                // Nulling it lets the next tap start tracking again.
                liveCountdown = null;
                liveButton.setText(R.string.live_tracking);
            }
        }.start();
    }

    /** Starts or stops live tracking; the reloaded config then sets the countdown. */
    private void requestLiveTracking(boolean on) {
        // Stopping sends a duration of 0; starting asks for LIVE_TRACKING_SECONDS.
        WatchConfigManager.getInstance().startLiveTracking(this, on, on ? LIVE_TRACKING_SECONDS : 0, TAG, new DataRefreshable() {
            @Override
            public boolean onFailure() {
                // On failure the button and the countdown stay as they were.
                return false;
            }

            @Override
            public void onSuccess() {
                showLiveTracking();
            }
        });
    }
}
