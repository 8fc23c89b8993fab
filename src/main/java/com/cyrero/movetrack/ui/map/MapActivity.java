package com.cyrero.movetrack.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.ViewGroup;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.responseBody.kidItem;
import com.cyrero.movetrack.ui.BaseActivity;
import com.cyrero.movetrack.ui.update.WatchUpdateManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

/**
 * The main screen: the kids on the map, the kid strip under the toolbar and the menu drawer on the
 * end edge. The strip, the drawer and the data manager post MapEvents; this screen answers them.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback {
    private GoogleMap map;
    private DrawerLayout drawerLayout;
    private MapNavigationMenu navigationMenu;
    private RecyclerView kidStrip;
    /**
     * True while the camera follows the current kid. A touch on the map stops it; choosing a kid
     * starts it again.
     */
    private boolean following = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Set before setupDrawer, whose toggle keeps the toolbar's own navigation icon.
        toolbar.setNavigationIcon(R.drawable.map_nav_menu);
        findViewById(R.id.fence_button).setOnClickListener(v -> startActivity(new Intent(this, SetElectronicFenceActivity.class)));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationMenu = (MapNavigationMenu) getSupportFragmentManager().findFragmentById(R.id.navigation_menu);
        navigationMenu.setupDrawer(R.id.navigation_menu, drawerLayout, toolbar);

        kidStrip = (RecyclerView) findViewById(R.id.kid_strip);
        kidStrip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        kidStrip.setAdapter(new KidsMapAdapter(this));

        // The map fragment sits in a TouchableWrapper, which can only be made in code.
        TouchableWrapper wrapper = new TouchableWrapper(this);
        wrapper.setId(R.id.map);
        wrapper.setTouchListener(event -> following = false);
        ((ViewGroup) findViewById(R.id.map_container)).addView(wrapper);
        SupportMapFragment mapFragment = new SupportMapFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.map, mapFragment).commitNow();

        KidsWatchApp.getInstance().getBus().register(this);
        // The caller marked the config invalid; the upgrade prompt needs this activity as context.
        WatchConfigManager.getInstance().fetchWatchConfig();
        WatchUpdateManager.getInstance().checkAndPromptUpgrade(MapActivity.class.getSimpleName(), this);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        showKids();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fresh positions arrive as MAP_UPDATE_KIDS_INFO.
        KidDataManager.getInstance().loadKids();
        navigationMenu.refreshInfo();
    }

    @Override
    protected void onDestroy() {
        KidsWatchApp.getInstance().getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void receiveEvent(MapEvent event) {
        switch (event.action) {
            case "MAP_UPDATE_KIDS_INFO":
                // KidsMapAdapter copies the kid list when made, so a new list needs a new adapter.
                kidStrip.setAdapter(new KidsMapAdapter(this));
                showKids();
                break;
            case "MAP_UPDATE_ALL_KIDS":
                KidDataManager.getInstance().loadKids();
                break;
            case "MAP_SHOW_KID_POSITION":
                following = true;
                WatchConfigManager.getInstance().fetchWatchConfig();
                navigationMenu.refreshInfo();
                showKids();
                break;
            case "MAP_SHOW_ALL_KIDS_POSITION":
                showAllKids();
                break;
        }
    }

    private static boolean hasLocation(kidItem kid) {
        return kid.location != null && kid.location.size() == 2;
    }

    /**
     * One marker per kid with a location, its icon the kid's round avatar. The current kid's marker
     * is highlighted and, while followed, centred.
     */
    private void showKids() {
        if (map == null) return;
        map.clear();
        kidItem current = KidDataManager.getInstance().getCurrentKid();
        for (kidItem kid : KidDataManager.getInstance().getKids()) {
            if (!hasLocation(kid)) continue;
            LatLng position = new LatLng(kid.location.get(0), kid.location.get(1));
            Marker marker = map.addMarker(new MarkerOptions().position(position).title(kid.nickname));
            CommonUtil.loadImage(this, CommonUtil.getProfileImageUri(kid)).asBitmap()
                    .placeholder(R.drawable.boy_avatar)
                    .error(R.drawable.boy_avatar)
                    .into(new MarkerTarget(80, 80, marker, kid == current));
            if (kid == current && following) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
            }
        }
    }

    private void showAllKids() {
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
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        }
    }
}
