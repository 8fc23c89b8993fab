/*
 * Shows the current kid's watch time zone and summer time, and lets the user switch automatic time
 * zone on or off, open the zone list fragment and toggle summer time. Starting values come from
 * intent extras. The automatic flag is read from and written back to the local settings provider,
 * keyed by kid id. Each change goes through loadTimeZoneSettings, which pushes the shared
 * WatchConfigManager config for the kid under a loading dialog and, on success, refreshes the zone
 * text and summer icon from that same config. The summer time control appears only when the config
 * grants permission.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.GlideHelper;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.dataservice.DataRefreshable;
import com.cyrero.movetrack.dataservice.InfoProviderContract;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.ui.BaseActivity;
import com.cyrero.movetrack.ui.dialog.LoadingDialog;
import com.cyrero.movetrack.ui.map.WatchConfigManager;

/**
 * Screen for the watch time zone and summer time. The stored per-kid automatic time zone flag
 * under KEY_AUTO_TIMEZONE decides the row state: when on, the zone is forced to -12 and the time
 * zone row stops taking clicks.
 */
public class SetTimeZoneActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar backButtonToolbar;
    private ImageView closeButton;
    private TextView titleText;
    private TextView timezoneText;
    private RelativeLayout timezoneLayout, autoTimezoneLayout;
    private ImageView autoTimezoneIcon;
    /**
     * Mirror of the stored flag; onClick toggles it and saves it after every toggle.
     */
    private boolean autoTimezoneOn = false;
    private String kidId;
    private ImageView summerTimeIcon;
    /**
     * Set once in onCreate from the config's permission; when false, icon updates are ignored.
     */
    private boolean summerTimeEditable = true;

    private void updateSummerTimeIcon(boolean isSummerTime) {

        if (!summerTimeEditable) return;

        if (isSummerTime) {
            GlideHelper.with(this).load( R.drawable.modify_icon_open).into(summerTimeIcon);
        } else {
            GlideHelper.with(this).load( R.drawable.modify_icon_close).into(summerTimeIcon);
        }
    }

    private void loadTimeZoneSettings() {
        showLoadingDialog();
        // Sends the current shared config for the kid; on success the zone text and summer icon
        // are re-read from that same config object.
        WatchConfigManager.getInstance().pushWatchConfig(kidId, this, SetTimeZoneActivity.class.getSimpleName(), new DataRefreshable() {
            @Override
            public boolean onFailure() {
                // Failure only closes the dialog; the text and icon keep their last values.
                dismissLoadingDialog();
                return false;
            }

            @Override
            public void onSuccess() {
                int timeZoneIndex = WatchConfigManager.getInstance().getConfig().getTimezone();
                setTimezoneText(timeZoneIndex);
                boolean isSummerTime = WatchConfigManager.getInstance().getConfig().getDst();
                updateSummerTimeIcon(isSummerTime);
                dismissLoadingDialog();
            }
        });
    }

    private LoadingDialog loadingDialog;
    private void showLoadingDialog() {
        // Reuses an open dialog, so back-to-back loads show a single dialog.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    public void initDataService() {
        // The shared config's zone is forced to -12 before the push, so automatic mode is what
        // gets sent; setTimezoneText then leaves the visible text unchanged.
        WatchConfigManager.getInstance().getConfig().setTimezone(-12);
        loadTimeZoneSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_timezone:
                titleText.setText(R.string.timezone);
                // The zone list replaces the fragment container and goes on the back stack, so the
                // close button pops it and restores the title.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.push_left_in,R.anim.push_left_out, R.anim.push_right_in,R.anim.push_right_out);
                transaction.replace(R.id.fragment_container, new SelectTimezoneFragment(), null);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.rl_daylight:
                // Turning automatic off restores the zone row's click and reloads; turning it on
                // forces -12, pushes, then removes the row's click. The flag is saved in both
                // cases.
                autoTimezoneOn = !autoTimezoneOn;
                timezoneText.setVisibility(autoTimezoneOn ? View.GONE : View.VISIBLE);

                if (!autoTimezoneOn) {
                    GlideHelper.with(this).load( R.drawable.modify_icon_close).into(autoTimezoneIcon);
                    timezoneLayout.setOnClickListener(this);
                    loadTimeZoneSettings();
                } else {
                    GlideHelper.with(this).load( R.drawable.modify_icon_open).into(autoTimezoneIcon);
                    initDataService();
                    timezoneLayout.setOnClickListener(null);
                }
                saveAutoTimezoneFlag(autoTimezoneOn, kidId);
                break;
            case R.id.tv_close:
                // With the zone fragment on the back stack this pops it; otherwise the activity
                // closes. The title is reset afterwards in both cases.
                onBackPressed();
                titleText.setText(R.string.set_timezone_title);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_time_zone);
        backButtonToolbar = findViewById(R.id.toolbar_back_button);
        setSupportActionBar(backButtonToolbar);
        closeButton = findViewById(R.id.tv_close);
        closeButton.setOnClickListener(this);
        titleText = findViewById(R.id.tv_title);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        timezoneLayout = findViewById(R.id.rl_timezone);
        autoTimezoneLayout = findViewById(R.id.rl_daylight);
        autoTimezoneLayout.setOnClickListener(this);

        autoTimezoneIcon = findViewById(R.id.iv_daylight);
        timezoneText = findViewById(R.id.tv_daylight_offbtn);
        // Read once; it keys the stored flag and every config push on this screen.
        kidId = KidDataManager.getInstance().getCurrentKidId();

        // The zone extra defaults to 0 when absent and is shown unless it is -12.
        setTimezoneText(getIntent().getIntExtra(KEY_TIMEZONE, 0));

        // Defaults to true when nothing is stored; see readAutoTimezoneFlag.
        autoTimezoneOn = readAutoTimezoneFlag(kidId);
        timezoneText.setVisibility(autoTimezoneOn ? View.GONE : View.VISIBLE);

        // On start, automatic mode pushes the config straight away; manual mode only shows the
        // zone from the extra.
        if (!autoTimezoneOn) {
            GlideHelper.with(this).load( R.drawable.modify_icon_close).into(autoTimezoneIcon);
            timezoneLayout.setOnClickListener(this);
        } else {
            GlideHelper.with(this).load( R.drawable.modify_icon_open).into(autoTimezoneIcon);
            initDataService();
        }

        summerTimeEditable = WatchConfigManager.getInstance().getConfig().getShowSummerTimePermission();
        Logger.log("SetTimeZoneActivity", "permit to edit summer time " + summerTimeEditable);

        summerTimeIcon = findViewById(R.id.iv_summer_time);
        if (summerTimeEditable) {
            summerTimeIcon.setOnClickListener(v -> {
                // Flips the value held in the shared config, not a copy, then pushes it; the icon
                // changes before the server replies.
                boolean newIsSummerTime = !WatchConfigManager.getInstance().getConfig().getDst();
                updateSummerTimeIcon(newIsSummerTime);
                WatchConfigManager.getInstance().getConfig().setDst(newIsSummerTime);
                loadTimeZoneSettings();
            });
            // The initial icon state comes from the intent extra, which defaults to false.
            boolean isDstOn = getIntent().getBooleanExtra(KEY_DST_ON, false);
            updateSummerTimeIcon(isDstOn);
        } else {
            // Without permission, the summer time label and its spacer are hidden.
            findViewById(R.id.tv_summer_time_text).setVisibility(View.GONE);
            findViewById(R.id.v_summer_time_spacing).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void dismissLoadingDialog() {
        // Dismisses the dialog and drops it, so the next show builds a new one; calling this with
        // no dialog does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void setTimezoneText(int index) {
        // For any index other than -12, e.g. 8, the number is passed as the single format argument
        // to the hint string.
        if (index != -12) {//-12 means auto set time zone
            String timezoneFormat = getString(R.string.set_timezone_hint);
            timezoneText.setText(String.format(timezoneFormat, index));
        }
    }

    public boolean readAutoTimezoneFlag(String uuid) {
        // Defaults to true when there is no cursor, no stored row, or the query throws.
        boolean result = true;
        Uri uri = InfoProviderContract.LocalSettingsColumns.buildKeyUri(uuid, KEY_AUTO_TIMEZONE);
        ContentResolver resolver = KidsWatchApp.getInstance().getContentResolver();
        try {
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if(cursor == null) {
                return true;
            }
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Boolean.parseBoolean returns true only for "true", ignoring case, so any other
                // stored text reads as false.
                result = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow("value")));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Updates the stored flag for the kid, or inserts it when no record exists yet.
     */
    public void saveAutoTimezoneFlag(boolean result, String uuid) {
        Uri baseUri = InfoProviderContract.LocalSettingsColumns.CONTENT_URI;
        ContentResolver resolver = KidsWatchApp.getInstance().getContentResolver();
        Uri uri = InfoProviderContract.LocalSettingsColumns.buildKeyUri(uuid, KEY_AUTO_TIMEZONE);
        // If the query fails this stays false, so the code goes on to insert a new record.
        boolean recordExists = false;
        try {
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    recordExists = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(recordExists) {
            ContentValues values = new ContentValues(1);
            // Stored as "true" or "false" text, which readAutoTimezoneFlag parses back.
            values.put("value", String.valueOf(result));
            try {
                // Matches the single row for this key and kid id.
                resolver.update(baseUri, values, "key=? AND kid_id=?", new String[]{KEY_AUTO_TIMEZONE, uuid});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ContentValues values = new ContentValues(3);
            values.put("key", KEY_AUTO_TIMEZONE);
            values.put("kid_id", uuid);
            values.put("value", String.valueOf(result));
            try {
                resolver.insert(baseUri, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * KEY_AUTO_TIMEZONE is the local settings key; the other two are intent extra names.
     */
    private static final String KEY_AUTO_TIMEZONE = "GetPhoneTimeZone";
    private static final String KEY_TIMEZONE = "timezone";
    private static final String KEY_DST_ON = "summertime";
}
