/*
 * Lets the user pick new sleep-mode start and end times and pushes them to the watch. onCreateView
 * builds the two rows and then loads the current window from WatchConfigManager into startTime and
 * endTime. Tapping a row opens an hours-and-minutes picker whose choice rewrites one field and
 * both labels. Nothing reaches the shared config until saveSleepMode runs: it writes the changed
 * times, turns sleep on, pushes the config and restores the old values if the push fails.
 */
package com.cyrero.movetrack.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.utils.TimeUtils;
import com.cyrero.movetrack.dataservice.DataRefreshable;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.requestBody.WatchConfigInfo.WatchConfig;
import com.cyrero.movetrack.ui.BaseFragment;
import com.cyrero.movetrack.ui.map.SavePowerFragment2;
import com.cyrero.movetrack.ui.map.WatchConfigManager;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.jzxiang.pickerview.data.Type;

public class SleepModeEditFragment extends BaseFragment implements OnDateSetListener {

    /**
     * A new dialog is built on every row tap, and only the latest one is kept here.
     */
    TimePickerDialog timePicker;

    /**
     * Start and end of the sleep window in the config's seconds, first loaded by refreshTimes and
     * then overwritten by picker choices; showTimes and saveSleepMode read both.
     */
    private long startTime;
    private long endTime;
    private TextView startText;
    private TextView endText;


    private void initViews(View rootView) {
        RelativeLayout startLayout = rootView.findViewById(R.id.sleepstart_layout);
        RelativeLayout endLayout = rootView.findViewById(R.id.sleepend_layout);


        // Tapping either row also makes the activity's action text visible. The picker opens at
        // the row's current time, converted to milliseconds to match the millisecond values the
        // picker callback returns.
        startLayout.setOnClickListener(view -> {
            ((SettingsActivity) activity).setActionTextVisibility(View.VISIBLE);
            showTimePicker(true, TimeUtils.toMillis(startTime));
        });
        endLayout.setOnClickListener(view -> {
            ((SettingsActivity) activity).setActionTextVisibility(View.VISIBLE);
            showTimePicker(false, TimeUtils.toMillis(endTime));
        });

        // The labels are only looked up here, so refreshTimes, which writes them through
        // showTimes, must run after initViews.
        startText = rootView.findViewById(R.id.sleepstart_text);
        endText = rootView.findViewById(R.id.sleepend_text);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sleepmode_edit, container, false);
        initViews(rootView);
        refreshTimes();

        return rootView;
    }

    /**
     * Runs on each view creation, so picked but unsaved times are replaced by the stored window
     * whenever the view is rebuilt.
     */
    private void refreshTimes() {
        WatchConfigManager.getInstance().getConfig();
        startTime = WatchConfigManager.getInstance().getSleepStart();
        endTime = WatchConfigManager.getInstance().getSleepEnd();
        showTimes(startTime, endTime);
    }

    /**
     * The parameters shadow the fields, and every caller passes the fields themselves.
     */
    private void showTimes(long startTime, long endTime) {
        String start = TimeUtils.formatTime(startTime);
        String end = TimeUtils.formatTime(endTime);

        startText.setText(start);
        endText.setText(end);

    }

    /**
     * isStartTime selects which field the choice replaces, and time2show, in milliseconds, is
     * where the picker opens.
     */
    private void showTimePicker(final boolean isStartTime, long time2show) {
        TimePickerDialog.Builder timePickerDialog_builder = new TimePickerDialog.Builder();

        // A selection updates only this fragment's fields and labels, not the watch config. The
        // fields keep the config's seconds.
        timePickerDialog_builder.setCallBack((timePickerView, millseconds) -> {
            if (isStartTime == true) {

                startTime = TimeUtils.toSeconds(millseconds);
                showTimes(startTime, endTime);
            } else {
                endTime = TimeUtils.toSeconds(millseconds);
                showTimes(startTime, endTime);
            }

        });


        timePickerDialog_builder.a(getResources().getString(R.string.common_ok));
        timePickerDialog_builder.d(getResources().getString(R.string.common_cancel));

        timePickerDialog_builder.b(getResources().getColor(R.color.date_picker_view_top_bg));

        timePickerDialog_builder.setCyclic(false);
        timePickerDialog_builder.a(getResources().getColor(R.color.date_picker_view_top_bg));

        timePickerDialog_builder.setType(Type.HOURS_MINS);

        timePickerDialog_builder.b("");
        timePickerDialog_builder.c("");
        timePickerDialog_builder.e("");

        timePickerDialog_builder.a(time2show);

        timePickerDialog_builder.c(getResources().getColor(R.color.titleTextColor));

        timePickerDialog_builder.d(getResources().getColor(R.color.subtitleTextColor));

        timePickerDialog_builder.e(12);

        // Because a fresh dialog is built per tap, each picker's callback carries the isStartTime
        // of the row that opened it.
        timePicker = timePickerDialog_builder.build();
        timePicker.show(activity.getSupportFragmentManager(), "All");
    }


    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {

    }


    /**
     * Writes into the config only the times that differ from it. If either differs, it also turns
     * sleep on and pushes the config for the current kid. For example, a start picked as 21:30
     * against a stored 22:00 with an unchanged end writes only the start and sends one push. With
     * no change nothing is pushed, no toast appears and the screen stays open.
     */
    public void saveSleepMode() {
        // The old values are copied before any setter runs, because the setters below change conf
        // itself and onFailure restores from these copies.
        WatchConfig conf = WatchConfigManager.getInstance().getConfig();
        final long previousStart = conf.getSleepStartTime();
        final long previousEnd = conf.getSleepEndTime();
        final boolean hadSleep = conf.getSleep();


        boolean modified = false;

        long newStart = TimeUtils.toSeconds(startTime);
        long newEnd = TimeUtils.toSeconds(endTime);


        if (conf.getSleepStartTime() != newStart) {
            modified = true;
            conf.setSleepStartTime(newStart);
        }

        if (conf.getSleepEndTime() != newEnd) {
            modified = true;
            conf.setSleepEndTime(newEnd);
        }

        if (modified) {
            // Saving edited times always leaves sleep mode on, even when it was off before.
            conf.setSleep(true);
            WatchConfigManager.getInstance().pushWatchConfig(KidDataManager.getInstance().getCurrentKidId(), getContext(), SavePowerFragment2.class.getSimpleName(), new DataRefreshable() {
                @Override
                public boolean onFailure() {
                    // Restore the previous settings when the update fails
                    conf.setSleep(hadSleep);
                    conf.setSleepStartTime(previousStart);
                    conf.setSleepEndTime(previousEnd);

                    if (isAdded()) CommonUtil.showShortToast(getContext(), getString(R.string.watchconf_failed));
                    return false;
                }

                @Override
                public void onSuccess() {
                    // Once the edit screen has been left, the reply neither toasts nor goes back again.
                    if (!isAdded()) return;
                    CommonUtil.showShortToast(getContext(), getString(R.string.watch_request_ok));
                    activity.onBackPressed();
                }
            });
        }
    }
}
