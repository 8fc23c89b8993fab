/*
 * Drives the map screen's side drawer: the current kid's avatar and nickname, a battery and online
 * status line, a menu list and a logout button. The fragment is registered on the app's Otto bus
 * while its views exist, and each MapEvent action reloads the kid from KidDataManager and redraws
 * these views. Status comes from two chained requests. refreshInfo starts loadOnlineStatus, whose
 * reply sets kidOnline and then calls loadKidStatus, and that call passes power, the online flag
 * and the sleep flag to updateBattery. The host must call setupDrawer with its DrawerLayout and
 * toolbar before the drawer can open or refresh unread counts.
 */
package com.cyrero.movetrack.ui.map;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.utils.GlideHelper;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.responseBody.GetKidOnlineStatusResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetKidStatusResponse;
import com.cyrero.movetrack.httpservice.responseBody.kidItem;
import com.cyrero.movetrack.ui.BaseFragment;
import com.cyrero.movetrack.view.RoundedImageView;
import com.squareup.otto.Subscribe;

import java.util.List;

import retrofit.client.Response;

public class MapNavigationMenu extends BaseFragment {

    /**
     * drawerLayout, drawerContent and drawerToggle stay null until setupDrawer runs, which is why
     * onResume checks drawerLayout first.
     */
    private DrawerLayout drawerLayout;
    private View drawerContent;
    private ActionBarDrawerToggle drawerToggle;
    private RecyclerView menuList;
    private RecyclerView.LayoutManager layoutManager;
    private RoundedImageView kidAvatar;
    private TextView nicknameView;
    private kidItem currentKid;
    private Button logoutButton;
    private TextView statusText;
    private ImageView batteryIcon;
    /**
     * Created on the first refreshKidView that has a current kid and reused afterwards, so later
     * refreshes only reload its menu data.
     */
    private MenuAdapter adapter = null;


    /**
     * False until a getKidOnlineStatus reply or a setKidOnline call changes it; loadKidStatus
     * reads it when it applies a status.
     */
    private boolean kidOnline = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.map_navigate_menu_layout, container, false);
        // Paired with the unregister in onDestroyView, so receiveEvent only runs while the views
        // it writes to exist.
        KidsWatchApp.getInstance().getBus().register(this);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        KidsWatchApp.getInstance().getBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both gravity flags match the right-hand drawer used in setupDrawer. onDrawerOpened does
        // not fire again when the screen resumes with the drawer already open, so the unread
        // counts are refreshed here.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END | Gravity.RIGHT)) {
            refreshAdapter();
        }
    }

    @Subscribe
    public void receiveEvent(MapEvent event) {
        // The three actions are checked one after another with no else. MAP_SHOW_KID_POSITION sets
        // the nickname and then redraws, and a null current kid leaves the views untouched.
        if (event.action.equals("MAP_SHOW_KID_POSITION")) {
            currentKid = KidDataManager.getInstance().getCurrentKid();
            if(currentKid != null){
                nicknameView.setText(currentKid.nickname);
                refreshKidView();
            }
        }

        // No nickname is set here because refreshKidView sets it itself.
        if (event.action.equals("MAP_UPDATE_KIDS_INFO")) {
            currentKid = KidDataManager.getInstance().getCurrentKid();
            if (currentKid == null) {
                return;
            }

            refreshKidView();
        }

        if(event.action.equals("LOGOUT_EVENT")){
            logoutButton.setEnabled(true);
        }

    }



    /**
     * Each guard returns before any request is made, so loadKidStatus is not reached either, and
     * the status line keeps what it last showed.
     */
    private void loadOnlineStatus(){
        String kidId = KidDataManager.getInstance().getCurrentKidId();
        String token = KidsWatchApp.getInstance().getAccessToken();
        if (!KidsWatchApp.getInstance().isNetworkAvailable())
            return;
        if (!CommonUtil.isLoggedIn(getContext()))
            return;
        if (kidId == null || "".equals(kidId)) return;
        if (token == null) return;

        ApiClient.getApi().getKidOnlineStatus(kidId, new BaseCallback<GetKidOnlineStatusResponse>(getContext(), MapActivity.class.getSimpleName()) {

            @Override
            public void onDataReceived(GetKidOnlineStatusResponse result) {
                try {
                    // A null result counts as offline. The status asked for next shows it.
                    kidOnline = (result != null && result.online);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // The status is requested only after kidOnline has been updated, so updateBattery
                // sees this reply's online flag.
                loadKidStatus();
            }

            @Override
            public void onFinished() {
                // Asking for the status in onFinished as well means it still loads when this
                // request yields no data; kidOnline then keeps its previous value.
                loadKidStatus();
            }
        });
    }

    /**
     * Needs the views from initViews and the host activity. If there is no current kid it returns
     * at once, which leaves the avatar, nickname and menu as they were.
     */
    private void refreshKidView() {
        if (!KidDataManager.getInstance().hasCurrentKid()) return;

        currentKid = KidDataManager.getInstance().getCurrentKid();

        String avatarUri = CommonUtil.getProfileImageUri(currentKid);
        // A null, empty or "error" URI (the last compared ignoring case) falls back to the bundled
        // avatar drawable.
        if(avatarUri != null && !avatarUri.isEmpty() && !avatarUri.equalsIgnoreCase("error")){

           CommonUtil.loadImage(activity, avatarUri).asBitmap().into(kidAvatar);
        }else{
            //show default
            GlideHelper.with(activity.getApplicationContext())
                    .load(R.drawable.avatar)
                    .asBitmap()
                    .into(kidAvatar);

        }

        nicknameView.setText(KidDataManager.getInstance().getCurrentKid().nickname);

        // A fresh LinearLayoutManager is installed on every call, before the adapter is attached
        // or notified.
        layoutManager = new LinearLayoutManager(getContext());
        menuList.setLayoutManager(layoutManager);

        if (currentKid == null) return;
        // The kid counts as admin when its admin id equals the signed-in account id, ignoring
        // case; this flag is what loadMenu receives.
        boolean isAdmin = currentKid.admin.equalsIgnoreCase(KidsWatchApp.getInstance().getAccountUserId());


        if (adapter == null) {
            adapter = new MenuAdapter(getContext());
        }
        adapter.loadMenu(isAdmin);
        // The adapter is attached only once. Later calls notify it, because loadMenu changed its
        // data in place.
        if (menuList.getAdapter() == null) {
            menuList.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks only network availability and reads whatever kidOnline holds at the time. A direct
     * call therefore shows the last known online state, not a fresh one.
     */
    public void loadKidStatus(){
        if(!KidsWatchApp.getInstance().isNetworkAvailable()) return;
        ApiClient.getApi().getKidStatus(KidDataManager.getInstance().getCurrentKidId(), new BaseCallback<GetKidStatusResponse>(getContext(), MapNavigationMenu.class.getSimpleName()) {

            @Override
            public void onDataReceived(GetKidStatusResponse result) {
                List<GetKidStatusResponse.KidStatusItem> items = result.status;
                // A status is applied only when the list holds exactly one entry. The online flag
                // comes from the loadOnlineStatus reply that asked for this status.
                if(items != null && items.size() == 1){
                    GetKidStatusResponse.KidStatusItem item = result.status.get(0);
                    updateBattery(item.power, isKidOnline(), item.sleeping);
                }
            }

            @Override
            public void handleErrorCode(int code, Response response) {
                super.handleErrorCode(code, response);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The status is asked for once the online state has come, so that it shows with it.
     */
    public void refreshInfo(){
        Logger.d("MapNavigationMenu", "updateInfo");

        loadOnlineStatus();
    }

    /**
     * Does nothing until refreshKidView has created the adapter.
     */
    public void refreshAdapter(){
        if(adapter != null){
            adapter.refreshUnreadCount();
        }

    }

    public boolean isKidOnline(){
        return kidOnline;
    }

    public void setKidOnline(boolean online){
        kidOnline = online;
    }

    /**
     * The views must be looked up before refreshKidView runs, since it writes to them. When no kid
     * is cached, loadKids is started and refreshKidView returns at its hasCurrentKid check.
     */
    private void initViews(View rootView) {
        nicknameView = rootView.findViewById(R.id.kidNickname);
        kidAvatar = rootView.findViewById(R.id.kidAvatar);

        logoutButton = rootView.findViewById(R.id.locateButton);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clickable is turned off so that further taps do not start another
                // unbind-and-logout. The LOGOUT_EVENT handler in receiveEvent re-enables the
                // button.
                logoutButton.setClickable(false);
                CommonUtil.unbindDeviceAndLogout(activity, MapNavigationMenu.class.getSimpleName(), true);
            }
        });


        menuList = rootView.findViewById(R.id.menuList);


        statusText = rootView.findViewById(R.id.status_text);

        batteryIcon = rootView.findViewById(R.id.battery_icon);

        currentKid = KidDataManager.getInstance().getCurrentKid();

        if (currentKid == null) {
            KidDataManager.getInstance().loadKids();
        }
        refreshKidView();

    }

    public void setupDrawer(@IdRes int drawerId, DrawerLayout pdrawerLayout, final Toolbar toolbar) {
        drawerContent = this.activity.findViewById(drawerId);
        drawerLayout = pdrawerLayout;
        drawerToggle = new ActionBarDrawerToggle(activity, pdrawerLayout, toolbar, R.string.drawer_open_content_desc, R.string.drawer_close_content_desc) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                activity.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Only the drawer whose view matches drawerId refreshes the unread counts; any
                // other drawer in the layout is ignored.
                if (drawerView == drawerContent) {
                    refreshAdapter();
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The toolbar fades to half opacity as the drawer opens: offset 0 gives alpha 1.0,
                // offset 0.5 gives 0.75 and a fully open drawer gives 0.5.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };
        // With the toggle's indicator off, the navigation click listener below opens and closes
        // the drawer itself.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerLayout.setDrawerListener(drawerToggle);
        // Posted so that syncState runs after the layout pass, when the drawer's open state is
        // known.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.END | Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.END | Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.END | Gravity.RIGHT);
                }
            }
        });
    }

    /**
     * Returns early if either view is missing or the fragment is detached, since getString needs
     * an attached fragment. For the text, sleep wins over offline, and offline wins over the
     * percentage.
     */
    public void updateBattery(int power, boolean online, boolean sleep) {
        if(batteryIcon == null || statusText == null){
            return;
        }
        if(!isAdded()) return;
        if(WatchConfigManager.getInstance().isSleepNow(sleep)){
            statusText.setText(getString(R.string.status_asleep));
        }else if (!online){
            statusText.setText(getString(R.string.status_offline));
        }else{
            statusText.setText(power + "%");
        }

        // The icon depends only on power and ignores the online and sleep flags. For example, 19
        // gives battery, 45 gives battery30 and 95 gives battery90.
        if (power < 20) {
            batteryIcon.setImageResource(R.drawable.battery);
        } else if (power < 30) {
            batteryIcon.setImageResource(R.drawable.battery20);
        } else if (power < 50) {
            batteryIcon.setImageResource(R.drawable.battery30);
        } else if (power < 70) {
            batteryIcon.setImageResource(R.drawable.battery50);
        } else if (power < 90) {
            batteryIcon.setImageResource(R.drawable.battery70);
        } else {
            batteryIcon.setImageResource(R.drawable.battery90);
        }
        onPowerUpdate(power);
    }

    /**
     * A power of exactly 20 counts as low here, even though updateBattery shows battery20 for it.
     */
    public void onPowerUpdate(int power){
        // 20 or less counts as low, as in SettingsActivity.
        if (adapter != null) adapter.setPowerLow(power <= 20);
    }

}
