/*
 * Shows whether sleep mode is on, shows its time window, and toggles sleep mode on the watch. Each
 * onResume reloads the flag and window from WatchConfigManager into the switch, the label and the
 * fields, then attaches the switch listener. A toggle writes the flag and the current times into
 * the shared config, shows a loading dialog and pushes the config. SleepSwitchCallback then
 * records the new state or rolls the switch back. Tapping the time row opens SleepModeEditFragment
 * on the back stack.
 */
package com.cyrero.movetrack.ui.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.TimeUtils;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.ui.BaseFragment;
import com.cyrero.movetrack.ui.dialog.LoadingDialog;
import com.cyrero.movetrack.ui.map.WatchConfigManager;

/**
 * Sleep Mode.
 */
public class SleepModeFragment extends BaseFragment {

    /**
     * Package-visible so SleepSwitchCallback can roll the switch back after a failed push.
     */
    Switch sleepSwitch;

    private TextView timeRangeText;
    private LoadingDialog loadingDialog;

    /**
     * The window last read from the config, pushed unchanged with every toggle.
     */
    private long startTime;
    private long endTime;

    private String startLabel;
    private String endLabel;
    private String rangeLabel;


    /**
     * The last state the watch accepted. The listener pushes only when the switch differs from it,
     * so the setChecked calls from refresh and from a rollback send nothing.
     */
    boolean sleepEnabled;


    /**
     * The dialog is created lazily and reused until onDestroyView releases it.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sleepmode, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {

        if (loadingDialog != null) {
            loadingDialog.release();
            loadingDialog = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        boolean saveSleepEnabled = WatchConfigManager.getInstance().isSleepActive();

        startTime = WatchConfigManager.getInstance().getSleepStart();
        endTime = WatchConfigManager.getInstance().getSleepEnd();

        if (saveSleepEnabled) {
            sleepEnabled = true;
            // On the first resume, setChecked runs before any listener exists. On later resumes
            // the previous listener is still attached and fires, and the sleepEnabled check keeps
            // it from pushing.
            sleepSwitch.setChecked(true);
        } else {
            sleepEnabled = false;
            sleepSwitch.setChecked(false);
        }


        startLabel = TimeUtils.formatTime(startTime);
        endLabel = TimeUtils.formatTime(endTime);
        rangeLabel = startLabel + " - " + endLabel;
        timeRangeText.setText(rangeLabel);


        // Guard example: with sleepEnabled false, turning the switch on pushes with checked true.
        // If that push fails, the callback sets the switch back to false, and the listener then
        // sees false equal to sleepEnabled and does not push again.
        sleepSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (sleepEnabled != checked) {
                showLoading();

                WatchConfigManager.getInstance().getConfig().setSleep(checked);
                WatchConfigManager.getInstance().getConfig().setSleepStartTime(startTime);
                WatchConfigManager.getInstance().getConfig().setSleepEndTime(endTime);
                WatchConfigManager.getInstance().pushWatchConfig(KidDataManager.getInstance().getCurrentKidId(), getContext(), SleepModeFragment.class.getSimpleName(), new SleepSwitchCallback(SleepModeFragment.this, checked));
            }
        });


    }

    private void initViews(View rootView) {

        sleepSwitch = rootView.findViewById(R.id.sleepmode_switch);

        timeRangeText = rootView.findViewById(R.id.time_range);

        // rangeLabel is null on the first creation, so the label stays empty until onResume's
        // refresh. A view rebuilt from the back stack shows the last label at once.
        timeRangeText.setText(rangeLabel);

        RelativeLayout timeRangeLayout = rootView.findViewById(R.id.sleepmode_R1);


        // Replaces the main layout with the edit screen and adds it to the back stack, so going
        // back returns here and onResume reloads the saved times.
        timeRangeLayout.setOnClickListener(v -> {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
            SleepModeEditFragment sleepModeEditFragment = new SleepModeEditFragment();
            transaction.replace(R.id.main_layout, sleepModeEditFragment, null);
            transaction.addToBackStack(null);
            transaction.commit();
            ((SettingsActivity) activity).level++;
            ((SettingsActivity) activity).setTitleText(getString(R.string.sleepmode_title));
        });
    }

    /**
     * Reached only from SleepSwitchCallback, after a push that started with showLoading. The dialog
     * is gone if the view was destroyed while the push ran.
     */
    final void dismissLoading() {
        if (loadingDialog != null) loadingDialog.hide();
    }
}
