/*
 * Runs the settings screen for the current kid's watch. It shows a main list whose rows either
 * start other activities or swap a sub-screen fragment into main_layout, plus inline switches for
 * the 24-hour clock and roaming. The int level records which screen is showing and drives back
 * navigation, the toolbar title and what the Done action saves. Watch settings live in
 * WatchConfigManager's shared config: onCreate loads it, each switch edits it in place, and
 * reloadSettings pushes it back. Each network call is wrapped in a LoadingDialog that
 * dismissLoading or a 10-second timer clears.
 */
package com.cyrero.movetrack.ui.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.dataservice.DataRefreshable;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.WatchConfigInfo.WatchConfig;
import com.cyrero.movetrack.httpservice.responseBody.GetKidStatusResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetUserInfoResponse;
import com.cyrero.movetrack.ui.BaseActivity;
import com.cyrero.movetrack.ui.authorizations.AuthorizationsActivity;
import com.cyrero.movetrack.ui.dialog.LoadingDialog;
import com.cyrero.movetrack.ui.kidInfo.ImeiQRCodeActivity;
import com.cyrero.movetrack.ui.kidInfo.SetTimeZoneActivity;
import com.cyrero.movetrack.ui.map.MapActivity;
import com.cyrero.movetrack.ui.map.SavePowerFragment;
import com.cyrero.movetrack.ui.map.SavePowerFragment2;
import com.cyrero.movetrack.ui.map.WatchConfigManager;
import com.cyrero.movetrack.ui.update.UpdateActivity;

import java.util.List;
import java.util.Locale;

import retrofit.client.Response;

/**
 * One onClick handles every row, switch and toolbar button that onCreate registers, and dispatches
 * on the view id.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private RelativeLayout accountLayout;
    private RelativeLayout imeiLayout;
    private RelativeLayout simcardLayout;
    private RelativeLayout privacyLayout;
    private RelativeLayout locationLayout;
    private RelativeLayout authorizationsLayout;
    private RelativeLayout languageLayout;
    private RelativeLayout timeZoneLayout;
    private ImageView hour24Switch;
    private ImageView roamingSwitch;
    private TextView timeZoneText;
    private TextView languageText;
    private TextView ringText;
    private TextView titleText;
    private TextView actionText;
    /**
     * Screen marker. It is 0 on the main list, 100 to 800 on first-level sub-screens, and above
     * 800 on deeper sleep mode screens. onBackPressed and handleAction branch on it. onBackPressed
     * decrements it, so back from the main list leaves it at -1.
     */
    public int level = 0;

    private RelativeLayout optionLayout;
    private RelativeLayout updateLayout;
    private LoadingDialog loadingDialog;
    private boolean finishOnBack = false;
    private RelativeLayout savePowerLayout;
    /**
     * Set by showSavePower to the power save fragment it creates. At level 800 and above,
     * handleAction sets it from main_layout. handleAction casts it to call the matching save
     * method.
     */
    Fragment currentFragment;
    /**
     * Timezone offset read from the loaded or pushed config. It is formatted into the gmt_utc
     * label and passed to SetTimeZoneActivity as the "timezone" extra.
     */
    private int timeZone = 0;

    /**
     * Pushes the locally changed config to the watch, then refreshes the labels from
     * WatchConfigManager's config once the push is flushed. At level 300 a successful save also
     * steps back. A failed push only hides the loading dialog.
     */
    private void reloadSettings()
    {
        showLoading();
        // The push sends WatchConfigManager's whole shared config, as the caller has already
        // edited it in place, for the current kid.
        WatchConfigManager.getInstance().pushWatchConfig(KidDataManager.getInstance().getCurrentKidId(), this, SettingsActivity.class.getSimpleName(), new DataRefreshable()
        {
            @Override
            public boolean onFailure()
            {
                dismissLoading();
                return false;
            }

            @Override
            public void onSuccess()
            {
                dismissLoading();
                // The labels are re-read from the manager's config after the push rather than from
                // the views, so they show what was actually pushed.
                timeZone = WatchConfigManager.getInstance().getConfig().getTimezone();
                String tzFormat = getString(R.string.gmt_utc);
                timeZoneText.setText(String.format(tzFormat, timeZone));
                String ringType = WatchConfigManager.getInstance().getConfig().getRing();
                String ringTypeName = getRingName(ringType);
                ringText.setText(ringTypeName);
                setLanguageText(WatchConfigManager.getInstance().getConfig().getLanguage());
                CommonUtil.showShortToast(SettingsActivity.this, getString(R.string.save_settings_success));
                if (level == 300)
                    onBackPressed();
            }
        });
    }
    /**
     * Reuses one dialog until dismissLoading clears it. The background thread dismisses it again
     * on the main thread after 10000 ms, polling every 100 ms, so a request that never answers
     * cannot leave it up; a newer dialog that a later showLoading built stays.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        // Keeps the instance this call showed, so the timer acts only on it. If dismissLoading has
        // already nulled the field, or a later call built a new dialog, the identity check fails
        // and nothing is hidden.
        LoadingDialog shown = loadingDialog;
        // The dismissal is posted with runOnUiThread because the timer runs off the main thread
        // and the dialog must be hidden on the main thread.
        Runnable dismissShown = () -> runOnUiThread(() -> { if (loadingDialog == shown) dismissLoading(); });

        // When a second showLoading comes before dismissLoading, it reuses the same dialog and
        // starts another timer. For example, a load at 0 s and a push at 4 s share one dialog, and
        // the first timer hides it at 10 s even if the push is still pending.
        new Thread(() -> {
            long start = System.currentTimeMillis();
            // The loop measures elapsed wall time instead of counting 100 loop passes, so uneven
            // sleeps still end near 10000 ms.
            while (System.currentTimeMillis() - start < 10000) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    dismissShown.run();
                }
            }
            dismissShown.run();
        }).start();
    }

    /**
     * Shown only when roaming is currently on. Its single button is the only path here that turns
     * roaming off. Closing the dialog any other way leaves both the config and the icon unchanged.
     */
    private void showRoamingDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_roaming);
        TextView button = dialog.findViewById(R.id.dialog_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and the shared config change before the push. reloadSettings then sends
                // the config with roaming false.
                setRoamingIcon(false);
                WatchConfigManager.getInstance().getConfig().setRoaming(false);
                reloadSettings();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        if (finishOnBack) {
            supportFinishAfterTransition();
            return;
        }
        // super pops the fragment back stack that replaceFragment fills. With an empty stack it
        // finishes the activity.
        super.onBackPressed();
        // Re-applies the main-list row visibility. The argument has no effect.
        refreshLayout(0);
        Logger.log("onBackPressed:", "isSettingLevel(): " + isSubScreenLevel() + "\nlevel: " + level);
        // From a first-level sub-screen (100 to 800) back returns to the main list. Deeper screens
        // step down by one, so 801 goes to 800 and restores the sleep mode title with Done hidden.
        if (isSubScreenLevel()) {
            titleText.setText(R.string.settings);
            actionText.setVisibility(View.INVISIBLE);
            level = 0;
        } else {
            level--;
            // For example, level 101 becomes 100 and gets the account title back. Level 0 becomes
            // -1 and changes no title.
            if (level >= 100 && level < 200)
                titleText.setText(R.string.account_profile);
            if (level == 800) {
                titleText.setText(R.string.sleep_mode_title);
                actionText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Language and option rows are registered but have empty cases, so tapping them does
        // nothing.
        switch (v.getId()) {
            case R.id.account_layout:
                refreshLayout(View.GONE);
                Fragment accountFragment = new AccountFragment();
                Bundle params = new Bundle();
                // username and email come from loadUserInfo's asynchronous reply. They are still
                // null if the account row is tapped before that reply arrives.
                params.putString("username", username);
                params.putString("email", email);
                accountFragment.setArguments(params);
                replaceFragment(accountFragment);
                // Level 100 marks the account screen, so back returns straight to the main list.
                level = 100;
                titleText.setText(getString(R.string.account_profile));
                break;
            case R.id.sleep_mode_layout: {
                refreshLayout(View.GONE);

                Fragment sleepFragment = new SleepModeFragment();
                replaceFragment(sleepFragment);
                // Done stays hidden on the sleep mode list. Deeper screens numbered above 800 rely
                // on handleAction's level check to save.
                level = 800;
                titleText.setText(getString(R.string.sleep_mode));
            }
            break;
            case R.id.simcard_layout: {
                refreshLayout(View.GONE);

                Fragment simcardFragment = new SimcardFragment();
                replaceFragment(simcardFragment);
                level = 700;
                titleText.setText(getString(R.string.pin_message));
            }
            break;
            case R.id.power_save_layout:
                // changeAuto false: the power save fragment is chosen from the current config, and
                // the low-power flag comes from watchPower.
                showSavePower(false);
                break;
            case R.id.imei_layout:
                Intent imeiIntent = new Intent(this, ImeiQRCodeActivity.class);
                // With no current kid, nothing happens. The IMEI extra is added only when the
                // string is non-empty.
                if (KidDataManager.getInstance().getCurrentKid() != null) {
                    String imeiStr = KidDataManager.getInstance().getCurrentKid().watch_imei;
                    if (!imeiStr.isEmpty()) {
                        imeiIntent.putExtra("watch_Imei", imeiStr);
                    }
                    startActivity(imeiIntent);
                }
                break;
            case R.id.privacy_policy_layout:
                Intent privacyIntent = new Intent(this, PrivacyPolicyActivity.class);
                startActivity(privacyIntent);
                break;
            case R.id.action_text:
                handleAction();
                break;
            case R.id.language_layout:
                break;
            case R.id.timezone_layout:
                Intent intent = new Intent(this, SetTimeZoneActivity.class);
                // Passes the cached offset and the config's daylight saving flag, so the picker
                // opens on the current values.
                intent.putExtra("timezone", timeZone);
                intent.putExtra("summertime", WatchConfigManager.getInstance().getConfig().getDst());
                startActivity(intent);
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.option_layout:
                break;
            case R.id.hour24_icon: {
                // The new value flips the shared config's flag, not the icon's state. The icon is
                // then redrawn to match before the push.
                boolean hour24 = !WatchConfigManager.getInstance().getConfig().getHour24();
                setHour24Icon(hour24);
                WatchConfigManager.getInstance().getConfig().setHour24(hour24);
                reloadSettings();
            }
            break;
            case R.id.authorizations_layout: {
                startActivity(new Intent(this, AuthorizationsActivity.class));
            }
            break;
            case R.id.roaming_icon: {
                // Turning roaming off asks for confirmation first. Turning it on is applied and
                // pushed at once.
                if (WatchConfigManager.getInstance().getConfig().getRoaming()) {
                    showRoamingDialog();
                } else {
                    setRoamingIcon(true);
                    WatchConfigManager.getInstance().getConfig().setRoaming(true);
                    reloadSettings();
                }
            }
            break;
            case R.id.update_layout: {
                Intent updateIntent = new Intent(this, UpdateActivity.class);
                startActivity(updateIntent);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        getWindow().setBackgroundDrawable(null);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        RelativeLayout mainLayout = findViewById(R.id.main_layout);

        accountLayout = findViewById(R.id.account_layout);
        savePowerLayout = findViewById(R.id.power_save_layout);
        imeiLayout = findViewById(R.id.imei_layout);
        privacyLayout = findViewById(R.id.privacy_policy_layout);
        // Hidden here, and updateVisibility hides it again on every refresh. Its click listener is
        // still registered below.
        privacyLayout.setVisibility(View.GONE);
        simcardLayout = findViewById(R.id.simcard_layout);
        optionLayout = findViewById(R.id.option_layout);
        optionLayout.setOnClickListener(this);
        updateLayout = findViewById(R.id.update_layout);
        updateLayout.setOnClickListener(this);
        locationLayout = findViewById(R.id.location_layout);
        locationLayout.setOnClickListener(this);
        // The location row, the timezone row, the language row and the two switches start
        // disabled. onConfigLoaded enables all but the language row.
        locationLayout.setEnabled(false);

        ringText = findViewById(R.id.settings_ring_text);

        timeZoneLayout = findViewById(R.id.timezone_layout);
        timeZoneLayout.setOnClickListener(this);
        timeZoneLayout.setEnabled(false);
        timeZoneText = findViewById(R.id.settings_timezone_text);

        languageLayout = findViewById(R.id.language_layout);
        languageLayout.setOnClickListener(this);
        languageLayout.setEnabled(false);
        languageText = findViewById(R.id.settings_language_text);

        RelativeLayout hour24Layout = findViewById(R.id.hour24_layout);
        hour24Switch = findViewById(R.id.hour24_icon);
        hour24Switch.setOnClickListener(this);
        hour24Switch.setEnabled(false);
        
        authorizationsLayout =  findViewById(R.id.authorizations_layout);
        authorizationsLayout.setOnClickListener(this);
        RelativeLayout roamingLayout = findViewById(R.id.roaming_layout);
        roamingSwitch = findViewById(R.id.roaming_icon);
        roamingSwitch.setOnClickListener(this);
        roamingSwitch.setEnabled(false);

        titleText = toolbar.findViewById(R.id.toolbar_title);
        titleText.setText(R.string.settings);
        actionText = toolbar.findViewById(R.id.action_text);
        actionText.setText(R.string.done);
        actionText.setVisibility(View.INVISIBLE);
        actionText.setOnClickListener(this);

        accountLayout.setOnClickListener(this);
        savePowerLayout.setOnClickListener(this);
        imeiLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        simcardLayout.setOnClickListener(this);

        backButton = findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(this);

        sleepModeLayout = findViewById(R.id.sleep_mode_layout);
        // Reads the config already held by WatchConfigManager before loadWatchConfig runs. The
        // sleep mode row is visible and clickable only when that config reports custom auto-sleep;
        // onConfigLoaded decides again from the kid's own config.
        if (WatchConfigManager.getInstance().getConfig().isAutoSleepAndSleepCustomized()) {
            sleepModeLayout.setVisibility(View.VISIBLE);
            sleepModeLayout.setOnClickListener(this);
        }

        // Fills username and email in the background for the account screen.
        loadUserInfo();
        String toFragment = getIntent().getStringExtra("INTENT_ToFragment");
        // Opening with extra "POWER_SAVE" goes straight to power save with changeAuto true. This
        // runs before loadWatchConfig, so the fragment is chosen from whatever config the manager
        // already holds.
        if (toFragment != null && toFragment.equals("POWER_SAVE")) {
            showSavePower(true);
        }

        loadWatchConfig();
        // Runs last, so a logged-out user also loses the sleep mode row that the check above may
        // have shown.
        updateVisibility();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Set by onCreate and clicked to call onBackPressed, the same path as the hardware back key.
     */
    private ImageView backButton;
    /**
     * Filled by loadUserInfo and passed to AccountFragment as the "username" and "email"
     * arguments.
     */
    private String username;
    String email;

    private void loadUserInfo() {
        ApiClient.getApi().getUserInfo(KidsWatchApp.getInstance().getAccountUserId(), null, new BaseCallback<GetUserInfoResponse>(SettingsActivity.this, SettingsActivity.class.getSimpleName()) {
            @Override
            public void onDataReceived(GetUserInfoResponse data) {
                username = data.username;
                email = data.email;
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            // The dialog is hidden, and the field is nulled so that the next showLoading builds a
            // fresh dialog. Pending timers then see a different instance and do nothing.
            loadingDialog.hide();
            loadingDialog = null;
        }
    }

    /**
     * First-level sub-screens, from 100 to 800 in steps of 100. Back from any of them resets level
     * to 0.
     */
    private boolean isSubScreenLevel() {
        return level == 100 //account & profile
                || level == 200
                || level == 300
                || level == 400
                || level == 500
                || level == 600 // power save
                || level == 700 // sim card pin message
                || level == 800 // sleep mode
                ;
    }

    /**
     * Called by the toolbar Done action. Level decides which visible fragment saves.
     */
    private void handleAction() {

        if (level == 300) {

        } else if (level == 600) { //Power save
            // The instance check picks which of the two power save fragments showSavePower
            // created, and calls its own saveConfig.
            if (currentFragment instanceof SavePowerFragment2) {
                ((SavePowerFragment2) currentFragment).saveConfig();
            } else if (currentFragment instanceof SavePowerFragment) {
                ((SavePowerFragment) currentFragment).saveConfig();
            }
        } else if (level >= 800) {
            // Sleep mode screens are opened by their fragments, not by showSavePower. The fragment
            // now in main_layout is therefore looked up again, and only a SleepModeEditFragment
            // saves.
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_layout);

            if (currentFragment instanceof SleepModeEditFragment) {
                ((SleepModeEditFragment) currentFragment).saveSleepMode();
            }
        }
    }

    private void updateVisibility() {
        accountLayout.setVisibility(View.VISIBLE);
        updateLayout.setVisibility(View.VISIBLE);
        privacyLayout.setVisibility(View.GONE);
        imeiLayout.setVisibility(View.VISIBLE);

        // Save power and sim card rows depend on ensureLoggedIn. The logged-in branch does not
        // show the sleep mode row, so that row keeps whatever onCreate or onConfigLoaded set.
        if (CommonUtil.ensureLoggedIn(this)) {
            savePowerLayout.setVisibility(View.VISIBLE);
            simcardLayout.setVisibility(View.VISIBLE);
        } else {
            savePowerLayout.setVisibility(View.GONE);
            simcardLayout.setVisibility(View.GONE);
            sleepModeLayout.setVisibility(View.GONE);
        }
    }

    private void loadWatchConfig()
    {
        // One dialog spans both the config load and the kid status request that follows, and is
        // cleared in either chain's callbacks.
        showLoading();
        WatchConfigManager.getInstance().loadWatchConfig(KidDataManager.getInstance().getCurrentKidId(), this, SettingsActivity.class.getSimpleName(), new WatchConfigManager.WatchConfigListener()
        {
            @Override
            public boolean onConfigError()
            {
                dismissLoading();

                return false;
            }

            @Override
            public void onConfigLoaded(WatchConfig config)
            {
                // Skips all view updates when the config arrives after the activity has started
                // finishing.
                if (isFinishing()) return;
                // The labels and switches read the manager's shared config. The config argument is
                // used only for the sleep mode row decision.
                timeZone = WatchConfigManager.getInstance().getConfig().getTimezone();
                String tzFormat = getString(R.string.gmt_utc);
                timeZoneText.setText(String.format(tzFormat, timeZone));
                String ringType = WatchConfigManager.getInstance().getConfig().getRing();
                String ringTypeName = getRingName(ringType);
                ringText.setText(ringTypeName);

                setLanguageText(WatchConfigManager.getInstance().getConfig().getLanguage());
                // hour24
                boolean hour24 = WatchConfigManager.getInstance().getConfig().getHour24();
                setHour24Icon(hour24);
                hour24Switch.setEnabled(true);
                // roaming
                boolean roaming = WatchConfigManager.getInstance().getConfig().getRoaming();
                setRoamingIcon(roaming);
                roamingSwitch.setEnabled(true);

                // watch location
                locationLayout.setEnabled(true);
                timeZoneLayout.setEnabled(true);
                // The loaded config decides the sleep mode row again, for the admin only.
                boolean sleepRow = config.isAutoSleepAndSleepCustomized() && simcardLayout.getVisibility() == View.VISIBLE;
                sleepModeLayout.setVisibility(sleepRow ? View.VISIBLE : View.GONE);
                // The listener is set even when the row is hidden, so a later VISIBLE is
                // clickable.
                sleepModeLayout.setOnClickListener(SettingsActivity.this);

                // get kid status
                ApiClient.getApi().getKidStatus(KidDataManager.getInstance().getCurrentKidId(),
                        new BaseCallback<GetKidStatusResponse>(SettingsActivity.this, MapActivity.class.getSimpleName())
                        {
                            @Override
                            public void onDataReceived(GetKidStatusResponse response)
                            {
                                dismissLoading();
                                List<GetKidStatusResponse.KidStatusItem> statusItems = response.status;

                                // Power is taken only when exactly one status item comes back.
                                // Otherwise watchPower keeps its earlier value.
                                if (null != statusItems && statusItems.size() == 1)
                                {
                                    GetKidStatusResponse.KidStatusItem statusItem = response.status.get(0);
                                    watchPower = statusItem.power;
                                }
                            }

                            @Override
                            public void onFinished()
                            {
                                // Several callbacks call dismissLoading. After the first, the
                                // field is null and later calls do nothing.
                                dismissLoading();
                            }

                            @Override
                            public void handleErrorCode(int errorCode, Response response)
                            {
                                super.handleErrorCode(errorCode, response);
                                dismissLoading();
                            }
                        });
            }
        });
    }

    private RelativeLayout sleepModeLayout;

    /**
     * Re-applies main-list visibility. The visibility argument is ignored.
     */
    private void refreshLayout(int visibility) {
        updateVisibility();
    }

    private void setRoamingIcon(boolean on) {
        if (on) {
            roamingSwitch.setImageResource(R.drawable.sworch_on);
        } else {
            roamingSwitch.setImageResource(R.drawable.sworch_off);
        }
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setActionTextVisibility(int visibility) {
        actionText.setVisibility(visibility);
    }

    private void replaceFragment(Fragment f) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Enter, exit, pop-enter and pop-exit animations, so back plays the slide in reverse.
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        transaction.replace(R.id.main_layout, f, null);
        // Each sub-screen joins the back stack, which is why onBackPressed calls super before
        // resetting level.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void setHour24Icon(boolean on) {
        if (on) {
            hour24Switch.setImageResource(R.drawable.sworch_on);
        } else {
            hour24Switch.setImageResource(R.drawable.sworch_off);
        }
    }

    /**
     * Maps the watch ring code to a label. "3" gives bell, for example, and any code other than
     * "1" to "5", such as "9", falls back to normal.
     */
    private String getRingName(String ringCode) {
        String ringName = "";

        if(ringCode.equals("1")){
            ringName = getString(R.string.normal);
        }else if(ringCode.equals("2")){
            ringName = getString(R.string.bling);
        }else if(ringCode.equals("3")){
            ringName = getString(R.string.bell);
        }else if(ringCode.equals("4")){
            ringName = getString(R.string.trill);
        }else if(ringCode.equals("5")){
            ringName = getString(R.string.cinema);
        }else{
            ringName = getString(R.string.normal);
        }

        return ringName;
    }

    private void setLanguageText(String language) {
        // A null or empty language leaves the label unchanged.
        if (null != language && !language.isEmpty()) {
            String languageName = CommonUtil.getLocaleDisplayName(language);

            languageText.setText(languageName);
        }
    }

    private void showSavePower(boolean changeAuto) {
        refreshLayout(View.GONE);
        // With customized auto-sleep, SavePowerFragment2 gets arguments. Otherwise
        // SavePowerFragment gets none.
        if (WatchConfigManager.getInstance().getConfig().isAutoSleepAndSleepCustomized()) {
            currentFragment = new SavePowerFragment2();
            Bundle params = new Bundle();
            if (changeAuto) {
                params.putBoolean("is_power_low", true);
                params.putBoolean("is_auto_power_change", true);
            } else {
                // For example, watchPower 20 marks low power and 21 does not. Before the kid
                // status arrives, watchPower is 0, so the flag is true.
                params.putBoolean("is_power_low", watchPower <= 20);
            }
            currentFragment.setArguments(params);
        } else {
            currentFragment = new SavePowerFragment();
        }

        replaceFragment(currentFragment);

        level = 600;
        titleText.setText(getString(R.string.power_save));
        // Done is shown because power save is saved through handleAction at level 600.
        actionText.setVisibility(View.VISIBLE);

        // For languages other than English, the title is laid out between the back button and Done
        // with a 10 px left margin.
        if (!Locale.getDefault().getLanguage().equals("en")) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 10;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.toolbar_back);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.action_text);
            titleText.setLayoutParams(layoutParams);
        }
    }

    /**
     * Battery level from the kid status request. It stays 0 until a single-item status reply
     * arrives.
     */
    private int watchPower;

}
