/*
 * Shows the watch's low-power switch and its location mode choice (accurate or manual), and writes
 * changes back through WatchConfigManager. The activity passes battery-low and automatic-change
 * flags as arguments; onCreateView binds the views, reads the flags and calls applyConfig, which
 * copies the shared WatchConfig into the fields and icons. While low power is on and the battery
 * is low, the mode choices are locked with manual shown as checked. Clicks only change fields and
 * icons, and nothing is pushed until the host calls saveConfig, which edits the shared config in
 * place and restores it if the push fails.
 */
package com.cyrero.movetrack.ui.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.dataservice.DataRefreshable;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.requestBody.WatchConfigInfo.WatchConfig;
import com.cyrero.movetrack.ui.BaseFragment;

public class SavePowerFragment2 extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ImageView manualIcon, accurateIcon, normalPowerIcon, lowPowerIcon;
    private View powerSwitch;
    private TextView manualTitle, accurateTitle, manualLabel, accurateLabel;
    private boolean lowPowerEnabled = false, isPowerLow, isAutoPowerChange;
    /**
     * Holds the selected mode, "accurate" or "manual"; saveConfig compares it with the config to
     * tell whether it changed.
     */
    private String locMode = "accurate";
    private boolean configChanged = false;

    private boolean isAutoPowerActive() {
        // True only when all three flags hold; saveConfig then leaves the location mode alone, and
        // a successful push brings no toast and no back navigation.
        return isAutoPowerChange && isPowerLow && lowPowerEnabled;
    }

    private void applyConfig() {
        WatchConfig config = WatchConfigManager.getInstance().getConfig();
        lowPowerEnabled = config.getLowPower();
        if (lowPowerEnabled) {
            lowPowerIcon.setVisibility(View.VISIBLE);
            normalPowerIcon.setVisibility(View.GONE);
        } else {
            normalPowerIcon.setVisibility(View.VISIBLE);
            lowPowerIcon.setVisibility(View.GONE);
        }
        locMode = config.getLoc_mode();
        if (locMode.equals("manual")) {
            accurateIcon.setImageResource(R.drawable.uncheck);
            manualIcon.setImageResource(R.drawable.check);
        } else {
            accurateIcon.setImageResource(R.drawable.check);
            manualIcon.setImageResource(R.drawable.uncheck);
        }
        //automatically enable low power when battery low
        if (isAutoPowerChange && isPowerLow && !lowPowerEnabled) {
            accurateIcon.setImageResource(R.drawable.uncheck);
            manualIcon.setImageResource(R.drawable.check);
            lowPowerEnabled = true;
            normalPowerIcon.setVisibility(View.GONE);
            lowPowerIcon.setVisibility(View.VISIBLE);
            //force modified
            saveConfig();
        }
        updateViews();
    }

    /**
     * update the UI
     */
    private void updateViews() {
        // While low power is on and the battery is low, every mode control stops taking clicks and
        // manual is shown as checked, but locMode itself keeps its value.
        boolean enabled = isEditable();
        manualIcon.setClickable(enabled);
        manualLabel.setClickable(enabled);
        manualTitle.setClickable(enabled);
        accurateIcon.setClickable(enabled);
        accurateLabel.setClickable(enabled);
        accurateTitle.setClickable(enabled);
        if (!enabled) {
            accurateIcon.setImageResource(R.drawable.uncheck);
            manualIcon.setImageResource(R.drawable.check);
        }
        //has low power but not low power actively
        if (!lowPowerEnabled && isPowerLow) {
            locMode = WatchConfigManager.getInstance().getConfig().getLoc_mode();
            if (locMode.equals("manual")) {
                accurateIcon.setImageResource(R.drawable.uncheck);
                manualIcon.setImageResource(R.drawable.check);
            } else {
                accurateIcon.setImageResource(R.drawable.check);
                manualIcon.setImageResource(R.drawable.uncheck);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accurate_check:
            case R.id.accurate:
            case R.id.accurate_title:
                accurateIcon.setImageResource(R.drawable.check);
                manualIcon.setImageResource(R.drawable.uncheck);
                locMode = "accurate";
                break;
            case R.id.manual_positioning_check:
            case R.id.manual_positioning:
            case R.id.manual_title:
                accurateIcon.setImageResource(R.drawable.uncheck);
                manualIcon.setImageResource(R.drawable.check);
                locMode = "manual";
                break;
            case R.id.power_switch:
                // Each toggle re-evaluates the lock at once: turning low power off while the
                // battery is low makes the mode controls clickable again.
                if (!lowPowerEnabled) {
                    lowPowerEnabled = true;
                    normalPowerIcon.setVisibility(View.GONE);
                    lowPowerIcon.setVisibility(View.VISIBLE);

                } else {
                    lowPowerEnabled = false;
                    normalPowerIcon.setVisibility(View.VISIBLE);
                    lowPowerIcon.setVisibility(View.GONE);
                }
                //update UI
                updateViews();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_system_settings2, container, false);
        bindViews(rootView);
        Bundle bundle = getArguments();
        // Both flags come from the bundle that WatchSettingsActivity builds; a missing key reads
        // as false.
        isPowerLow = bundle.getBoolean("is_power_low");
        isAutoPowerChange = bundle.getBoolean("is_auto_power_change");
        applyConfig();
        return rootView;
    }

    private void bindViews(View v) {
        accurateIcon = rootView.findViewById(R.id.accurate_check);
        accurateLabel = rootView.findViewById(R.id.accurate);
        accurateTitle = rootView.findViewById(R.id.accurate_title);
        accurateIcon.setOnClickListener(this);
        accurateLabel.setOnClickListener(this);
        accurateTitle.setOnClickListener(this);
        manualIcon = rootView.findViewById(R.id.manual_positioning_check);
        manualLabel = rootView.findViewById(R.id.manual_positioning);
        manualTitle = rootView.findViewById(R.id.manual_title);
        manualIcon.setOnClickListener(this);
        manualLabel.setOnClickListener(this);
        manualTitle.setOnClickListener(this);
        normalPowerIcon = rootView.findViewById(R.id.normal_switch);
        lowPowerIcon = rootView.findViewById(R.id.low_power_switch);
        powerSwitch = rootView.findViewById(R.id.power_switch);
        powerSwitch.setOnClickListener(this);
    }

    private boolean isEditable() {
        if (lowPowerEnabled && isPowerLow) {
            return false;
        }
        return true;
    }

    /**
     * Pushes changed power and location settings to the watch.
     */
    public void saveConfig() {
        final WatchConfig config = WatchConfigManager.getInstance().getConfig();
        boolean preLow = config.getLowPower();
        String preMode = config.getLoc_mode();
        // Changes are written into the shared config object before the push, and the old values
        // are kept so that both can be restored on failure.
        if (preLow != lowPowerEnabled) {
            configChanged = true;
            config.setLowPower(lowPowerEnabled);
        }
        // A mode change is sent only while automatic low power is not in force: with a low
        // battery, automatic change on and low power on, a picked accurate mode is not saved.
        if (!preMode.equals(locMode) && !isAutoPowerActive()) {
            configChanged = true;
            config.setLoc_mode(locMode);
        }

        if (configChanged) {
            //config modified, need save
            WatchConfigManager.getInstance().pushWatchConfig(KidDataManager.getInstance().getCurrentKidId(), getContext(), SavePowerFragment2.class.getSimpleName(), new DataRefreshable() {
                @Override
                public boolean onFailure() {
                    //revert update
                    config.setLowPower(preLow);
                    config.setLoc_mode(preMode);
                    // Both fields return to the values read before the push, including a field
                    // that had not changed.
                    return false;
                }

                @Override
                public void onSuccess() {
                    // When automatic low power is in force the screen stays without a toast;
                    // otherwise a toast is shown and the screen is left through the activity's
                    // back handling.
                    if (!isAutoPowerActive()) {
                        CommonUtil.showShortToast(getContext(), getString(R.string.sent_to_watch_tip));
                        activity.onBackPressed();
                    }
                }
            });
            // Cleared as soon as the push has been started, not when it completes, so the next
            // save works out the flag again from new comparisons.
            configChanged = false;
        }
    }
}
