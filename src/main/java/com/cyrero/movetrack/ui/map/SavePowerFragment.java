/*
 * Edits the watch's location mode, report period, power saver and sleep window. loadConfig copies
 * WatchConfigManager's stored config into fields and widgets. Clicks and time pickers change only
 * the fields. saveConfig compares each field with the stored config, writes the changed values
 * into it and pushes it once if anything changed. The period is kept in minutes here and in
 * seconds in the config. Sleep times are kept here as local seconds of the day and pass through
 * TimeUtils on the way to and from the stored form, where -1 means unset.
 */
package com.cyrero.movetrack.ui.map;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.dataservice.DataRefreshable;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.requestBody.WatchConfigInfo.WatchConfig;
import com.cyrero.movetrack.ui.map.time.TimeUtils;

public class SavePowerFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    /**
     * The user's current choice, which saveConfig compares with the config; lowPowerMode below
     * keeps the value that was loaded.
     */
    private boolean lowPowerChosen = false;
    /**
     * One of 3, 5, 10, 30 or 60 minutes; both loadConfig and updatePeriodLabel fall back to 5 for
     * anything else.
     */
    private int periodMinutes = 5;
    /**
     * The clicks set only "accurate", "normal" or "manual", but loadConfig copies whatever the
     * config holds.
     */
    private String locMode = "normal";
    private boolean sleepEnabled = false;
    /**
     * Seconds since local midnight, or -1 for unset. The 0 values here are replaced in loadConfig.
     */
    private Long sleepStart = 0L;
    private Long sleepEnd = 0L;

    private ImageView accurateIcon;
    private ImageView normalIcon;
    private ImageView manualIcon;

    private LinearLayout modeContainer;
    private RadioGroup periodGroup;
    private TextView periodSummary;

    private View lowPowerButton;
    private boolean lowPowerMode;
    private ImageView powerSaverOffIcon;
    private ImageView powerSaverOnIcon;

    private ImageView sleepIcon;
    private EditText sleepStartInput;
    private EditText sleepEndInput;
    private String sleepStartText;
    private String sleepEndText;

    private TimePickerDialog timePicker;

    /**
     * Set by each changed field in saveConfig and cleared right after the push.
     */
    private boolean configDirty;


    public SavePowerFragment(){
        configDirty = false;
    }

    @Override
    public void onClick(View v) {
        // The label, description and icon of each location option share one case, so tapping any
        // of the three selects that option.
        switch (v.getId()) {
            case R.id.posReportingLabel:
            case R.id.posReportingDesc:
            case R.id.posReportingIcon:
                accurateIcon.setImageResource(R.drawable.ic_radio_off);
                normalIcon.setImageResource(R.drawable.ic_radio_off);
                manualIcon.setImageResource(R.drawable.ic_radio_on);
                locMode = "manual";
                // Manual mode greys out the period buttons, but periodMinutes is kept and is still
                // compared and saved by saveConfig.
                disableGroup(periodGroup);
                modeContainer.setBackgroundColor(Color.GRAY);
                break;

            case R.id.accurateLocationLabel:
            case R.id.accurateLocationIcon:
            case R.id.accurateLocationDesc:
                accurateIcon.setImageResource(R.drawable.ic_radio_on);
                normalIcon.setImageResource(R.drawable.ic_radio_off);
                manualIcon.setImageResource(R.drawable.ic_radio_off);
                locMode = "accurate";
                enableGroup(periodGroup);
                modeContainer.setBackgroundColor(Color.WHITE);
                break;

            case R.id.defaultLocationDesc:
            case R.id.defaultLocationIcon:
            case R.id.defaultLocationLabel:
                accurateIcon.setImageResource(R.drawable.ic_radio_off);
                normalIcon.setImageResource(R.drawable.ic_radio_on);
                manualIcon.setImageResource(R.drawable.ic_radio_off);
                locMode = "normal";
                enableGroup(periodGroup);
                modeContainer.setBackgroundColor(Color.WHITE);
                break;

            case R.id.sleepModeIcon:
                if(sleepEnabled) {
                    sleepEnabled = false;
                    sleepIcon.setImageResource(R.drawable.ic_inactive_sleep_mode);
                }
                else {
                    sleepEnabled = true;
                    sleepIcon.setImageResource(R.drawable.ic_active_sleep_mode);
                }
                break;

            case R.id.sleepModeFrom:
                // The picker opens at the current local time in 24-hour form; for example, 570
                // minutes gives 9 and 30.
                long currentTime = TimeUtils.localMinutesOfDay();
                int fromHour = (int) (currentTime/60);
                int fromMinute = (int) (currentTime%60);
                timePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                        String hourOfDayStr = TimeUtils.padTwoDigits(hourOfDay);
                        String minuteOfHourStr = TimeUtils.padTwoDigits(minuteOfHour);
                        // Stored as seconds of the day: 21:30 gives 21*3600 + 30*60 = 77400. The
                        // largest value, 86340 for 23:59, fits in an int.
                        SavePowerFragment.this.sleepStart = ((long) (hourOfDay*3600 + minuteOfHour*60));
                        String startTime = hourOfDayStr + ":" + minuteOfHourStr;
                        SavePowerFragment.this.sleepStartText = startTime;
                        SavePowerFragment.this.sleepStartInput.setText(startTime);
                    }
                }, fromHour, fromMinute, true);
                timePicker.show();
                break;

            case R.id.sleepModeTo:
                currentTime = TimeUtils.localMinutesOfDay();
                int toHour = (int) (currentTime/60);
                int toMinute = (int) (currentTime%60);
                timePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                        String hourOfDayStr = TimeUtils.padTwoDigits(hourOfDay);
                        String minuteOfHourStr = TimeUtils.padTwoDigits(minuteOfHour);
                        SavePowerFragment.this.sleepEnd = ((long) (hourOfDay*3600 + minuteOfHour*60));
                        String endTime = hourOfDayStr + ":" + minuteOfHourStr;
                        SavePowerFragment.this.sleepEndText = endTime;
                        SavePowerFragment.this.sleepEndInput.setText(endTime);
                    }
                }, toHour, toMinute, true);
                timePicker.show();
                break;

            // Flips the choice and shows exactly one of the two icons; nothing is saved until
            // saveConfig runs.
            case R.id.powerSaver_Controller:
                if (!lowPowerChosen){
                    lowPowerChosen = true;
                    powerSaverOffIcon.setVisibility(View.GONE);
                    powerSaverOnIcon.setVisibility(View.VISIBLE);
                }else{
                    lowPowerChosen = false;
                    powerSaverOffIcon.setVisibility(View.VISIBLE);
                    powerSaverOnIcon.setVisibility(View.GONE);
                }

                break;

            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views and listeners must exist before loadConfig writes to them. Because the period
        // listener is set first, checking the loaded button also updates the label.
        rootView = inflater.inflate(R.layout.save_power_fragment_layout, container, false);

        modeContainer = rootView.findViewById(R.id.modeContainer);
        periodGroup = rootView.findViewById(R.id.radioGroup);
        periodSummary = rootView.findViewById(R.id.reportLabel);
        periodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updatePeriodLabel();

            }
        });

        accurateIcon = rootView.findViewById(R.id.accurateLocationIcon);
        accurateIcon.setOnClickListener(this);
        rootView.findViewById(R.id.accurateLocationDesc).setOnClickListener(this);
        rootView.findViewById(R.id.accurateLocationLabel).setOnClickListener(this);

        normalIcon = rootView.findViewById(R.id.defaultLocationIcon);
        normalIcon.setOnClickListener(this);
        rootView.findViewById(R.id.defaultLocationLabel).setOnClickListener(this);
        rootView.findViewById(R.id.defaultLocationDesc).setOnClickListener(this);

        manualIcon = rootView.findViewById(R.id.posReportingIcon);
        manualIcon.setOnClickListener(this);
        rootView.findViewById(R.id.posReportingDesc).setOnClickListener(this);
        rootView.findViewById(R.id.posReportingLabel).setOnClickListener(this);

        sleepIcon = rootView.findViewById(R.id.sleepModeIcon);
        sleepIcon.setOnClickListener(this);
        sleepStartInput = rootView.findViewById(R.id.sleepModeFrom);
        sleepStartInput.setOnClickListener(this);
        sleepEndInput = rootView.findViewById(R.id.sleepModeTo);
        sleepEndInput.setOnClickListener(this);
        // TYPE_NULL keeps the soft keyboard closed, so times can only come from the pickers.
        sleepStartInput.setInputType(InputType.TYPE_NULL);
        sleepEndInput.setInputType(InputType.TYPE_NULL);

        powerSaverOffIcon = rootView.findViewById(R.id.powerSaver_off_Icon);
        powerSaverOnIcon = rootView.findViewById(R.id.powerSaver_on_Icon);
        lowPowerButton = rootView.findViewById(R.id.powerSaver_Controller);
        lowPowerButton.setOnClickListener(this);

        loadConfig();
        return rootView;
    }

    /**
     * Needs a checked button, because the name is read from it. The formatted label is coloured,
     * and the checked id is then mapped to minutes.
     */
    private void updatePeriodLabel(){
        int selectedId = periodGroup.getCheckedRadioButtonId();
        RadioButton choice = rootView.findViewById(selectedId);
        String periodName = choice.getText().toString();
        String label = String.format(getResources().getString(R.string.reportForead), periodName);

        // The text before the name and the name itself get the secondary colour. The text from one
        // character after the name to the end gets orange, so the single character right after the
        // name gets neither span.
        int start = label.indexOf(periodName);
        SpannableStringBuilder sb = new SpannableStringBuilder(label);
        ForegroundColorSpan fcsOrange = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.gl_orange));

        ForegroundColorSpan fcsBlack = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.abc_secondary_text_material_dark));
        sb.setSpan(fcsBlack, 0, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // A span set again only moves, so the period name gets its own.
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.abc_secondary_text_material_dark)), start, start+periodName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(fcsOrange, start+periodName.length()+1, label.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        periodSummary.setText(sb);

        // An unknown id falls back to 5 minutes, the same fallback loadConfig uses.
        switch(selectedId){
            case R.id.periodThreeMinutes:
                periodMinutes = 3;
                break;
            case R.id.periodFiveMinutes:
                periodMinutes = 5;
                break;
            case R.id.periodTenMinutes:
                periodMinutes = 10;
                break;
            case R.id.periodHalfHour:
                periodMinutes = 30;
                break;
            case R.id.periodOneHour:
                periodMinutes = 60;
                break;

            default:
                periodMinutes = 5;
                break;
        }
    }

    private void loadConfig(){
        // Integer division: 300 seconds gives 5, while 90 gives 1, which matches no case and falls
        // back to 5.
        periodMinutes = WatchConfigManager.getInstance().getConfig().getPeriod()/60;  //seconds to minutes
        RadioButton period;
        switch (periodMinutes) {
            case 3:
                period = rootView.findViewById(R.id.periodThreeMinutes);
                break;
            case 5:
                period = rootView.findViewById(R.id.periodFiveMinutes);
                break;
            case 10:
                period = rootView.findViewById(R.id.periodTenMinutes);
                break;
            case 30:
                period = rootView.findViewById(R.id.periodHalfHour);
                break;
            case 60:
                period = rootView.findViewById(R.id.periodOneHour);
                break;
            default:   //unknown period falls back to 5 mins
                period = rootView.findViewById(R.id.periodFiveMinutes);
                periodMinutes = 5;
                break;
        }
        // Checking the button also triggers the group's listener, so updatePeriodLabel runs both
        // there and in the explicit call below.
        period.setChecked(true);
        updatePeriodLabel();   //update period label when loaded

        lowPowerMode = WatchConfigManager.getInstance().getConfig().getLowPower();
        lowPowerChosen = lowPowerMode;
        if (lowPowerMode) {
            powerSaverOnIcon.setVisibility(View.VISIBLE);
            powerSaverOffIcon.setVisibility(View.GONE);
        } else {
            powerSaverOnIcon.setVisibility(View.GONE);
            powerSaverOffIcon.setVisibility(View.VISIBLE);
        }
        // A mode other than the three leaves the icons and the period group as laid out, and
        // saveConfig writes that same value back unchanged.
        locMode = WatchConfigManager.getInstance().getConfig().getLoc_mode();
        if (locMode.equals("accurate")) {
            accurateIcon.setImageResource(R.drawable.ic_radio_on);
            normalIcon.setImageResource(R.drawable.ic_radio_off);
            manualIcon.setImageResource(R.drawable.ic_radio_off);
            enableGroup(periodGroup);
            modeContainer.setBackgroundColor(Color.WHITE);
        }
        else if (locMode.equals("normal")) {
            accurateIcon.setImageResource(R.drawable.ic_radio_off);
            normalIcon.setImageResource(R.drawable.ic_radio_on);
            manualIcon.setImageResource(R.drawable.ic_radio_off);
            enableGroup(periodGroup);
            modeContainer.setBackgroundColor(Color.WHITE);
        }
        else if (locMode.equals("manual")) {
            accurateIcon.setImageResource(R.drawable.ic_radio_off);
            normalIcon.setImageResource(R.drawable.ic_radio_off);
            manualIcon.setImageResource(R.drawable.ic_radio_on);
            disableGroup(periodGroup);  //period can't be changed in manual mode
            modeContainer.setBackgroundColor(Color.GRAY);
        }
        sleepEnabled = WatchConfigManager.getInstance().getConfig().getSleep();
        if (sleepEnabled) {
            sleepIcon.setImageResource(R.drawable.ic_active_sleep_mode);
        }
        else  {
            sleepIcon.setImageResource(R.drawable.ic_inactive_sleep_mode);
        }
        // The -1 check is made on the stored value before conversion. Otherwise localSecondsOfDay
        // gives local seconds, for example 77400, which splits into 21 and 30.
        sleepStart = WatchConfigManager.getInstance().getConfig().getSleepStartTime();
        if (!sleepStart.equals(-1l)) {
            sleepStart = TimeUtils.localSecondsOfDay(sleepStart);
            long startHour = sleepStart/3600;  //get start hour
            long startMinute = (sleepStart%3600)/60;  //get start minute
            String hourText = TimeUtils.padTwoDigits((int)startHour);
            String minuteText = TimeUtils.padTwoDigits((int)startMinute);
            sleepStartInput.setText(hourText+":"+minuteText);
        }
        sleepEnd = WatchConfigManager.getInstance().getConfig().getSleepEndTime();
        if (!sleepEnd.equals(-1l)) {   //-1 means not set
            sleepEnd = TimeUtils.localSecondsOfDay(sleepEnd);
            long endHour = sleepEnd/3600;
            long endMinute = (sleepEnd%3600)/60;
            String hourText = TimeUtils.padTwoDigits((int) endHour);
            String minuteText = TimeUtils.padTwoDigits((int) endMinute);
            sleepEndInput.setText(hourText + ":" + minuteText);
        }

    }

    /**
     * Edits the object returned by getConfig in place, one field at a time, and makes a single
     * push only when at least one field differed.
     */
    public void saveConfig() {
        WatchConfig config = WatchConfigManager.getInstance().getConfig();
        int originalPeriod = config.getPeriod();
        // For example, 10 minutes against a stored 300 seconds writes 600.
        if (originalPeriod != periodMinutes*60){ //minutes to seconds
            configDirty = true;
            config.setPeriod(periodMinutes * 60);
        }
        boolean originalPowerSaver = config.getLowPower();
        if (originalPowerSaver != lowPowerChosen) {
            configDirty = true;
            config.setLowPower(lowPowerChosen);
        }
        String originalLocMode = config.getLoc_mode();
        if (!originalLocMode.equals(locMode)) {
            configDirty = true;
            config.setLoc_mode(locMode);
        }
        boolean originalSleepEnabled = config.getSleep();
        if (originalSleepEnabled != sleepEnabled) {
            configDirty = true;
            config.setSleep(sleepEnabled);
        }
        Long originalSleepStart = config.getSleepStartTime();
        // A stored time that is unset is written once a time has been picked. When only the other
        // was picked, it gets the default WatchConfigManager shows for it (21:00; 7:00 for the end).
        if (originalSleepStart.equals(-1l)) {  //-1 means not set
            if (!sleepStart.equals(-1l)) {
                configDirty = true;
                config.setSleepStartTime(TimeUtils.shiftedUtcTime(sleepStart.longValue()));
            } else if (!sleepEnd.equals(-1l)) {
                configDirty = true;
                config.setSleepStartTime(WatchConfigManager.getInstance().getSleepStart());
            }
        }
        else {
            // The stored time is converted to local seconds to compare it with the field, and only
            // a differing value is converted back with shiftedUtcTime.
            Long originalSleepStartTime = TimeUtils.localSecondsOfDay(originalSleepStart);
            if (!originalSleepStartTime.equals(sleepStart)) {
                configDirty = true;
                config.setSleepStartTime(TimeUtils.shiftedUtcTime(sleepStart.longValue()));
            }
        }
        Long originalSleepEnd = config.getSleepEndTime();
        // Follows the same rules as the start time, with the start and end roles swapped.
        if (originalSleepEnd.equals(-1l)) {
            if (!sleepEnd.equals(-1l)) {
                configDirty = true;
                config.setSleepEndTime(TimeUtils.shiftedUtcTime(sleepEnd.longValue()));
            } else if (!sleepStart.equals(-1l)) {
                configDirty = true;
                config.setSleepEndTime(WatchConfigManager.getInstance().getSleepEnd());
            }
        }
        else {
            Long originalSleepEndTime = TimeUtils.localSecondsOfDay(originalSleepEnd);
            if (!originalSleepEndTime.equals(sleepEnd)) {
                configDirty = true;
                config.setSleepEndTime(TimeUtils.shiftedUtcTime(sleepEnd.longValue()));
            }
        }

        if (configDirty) {
            // The saved toast is shown from the onSuccess callback, using the context at
            // callback time.
            WatchConfigManager.getInstance().pushWatchConfig(
                    KidDataManager.getInstance().getCurrentKidId(),
                    getContext(), SavePowerFragment.class.getSimpleName(), new DataRefreshable() {
                @Override
                public boolean onFailure() {
                    return false;
                }

                @Override
                public void onSuccess() {
                    CommonUtil.showShortToast(getContext(), getString(R.string.config_saved));
                }
            });
            // Cleared as soon as the push is started, whatever its outcome, so the next save
            // judges changes only by comparing with the config.
            configDirty = false;  //set false after pushed out
        }
    }

    /**
     * Only the group's direct children are disabled, and their checked state is kept; enableGroup
     * undoes this the same way.
     */
    public void disableGroup(RadioGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(false);
        }
    }

    public void enableGroup(RadioGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(true);
        }
    }

}
