/*
 * Builds its list in code, with no layout: one row per whole hour from FIRST_ZONE to LAST_ZONE. A
 * tap stores the hour in the shared watch config, pushes that config for the current kid, updates
 * the hosting SetTimeZoneActivity and pops this fragment. The push runs asynchronously; the screen
 * changes and closes without waiting, and only a failure shows a toast.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.dataservice.DataRefreshable;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.ui.map.WatchConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the whole-hour zones UTC-11 to UTC+12 (-12 means automatic). A pick is pushed to the
 * current kid's watch and shown on SetTimeZoneActivity, then the list closes.
 */
public class SelectTimezoneFragment extends Fragment {
    private static final int FIRST_ZONE = -11;
    private static final int LAST_ZONE = 12;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> zones = new ArrayList<>();
        for (int zone = FIRST_ZONE; zone <= LAST_ZONE; zone++) {
            // %+d always prints a sign, so the labels run UTC-11 through UTC+0 to UTC+12, 24 rows
            // in all.
            zones.add(String.format(Locale.US, "UTC%+d", zone));
        }
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, zones));
        // Rows are in zone order, so position p is zone FIRST_ZONE + p: position 0 is -11, 11 is 0
        // and 23 is 12.
        listView.setOnItemClickListener((parent, view, position, id) -> selectZone(FIRST_ZONE + position));
        return listView;
    }

    private void selectZone(int zone) {
        // The fragment must be hosted by SetTimeZoneActivity, which this cast requires.
        SetTimeZoneActivity timeZoneActivity = (SetTimeZoneActivity) getActivity();
        // The application context outlives the activity, so the failure toast can still show after
        // this fragment is gone.
        final Context appContext = timeZoneActivity.getApplicationContext();
        // The shared config is changed before the push, so the pushed config carries the new zone.
        WatchConfigManager.getInstance().getConfig().setTimezone(zone);
        WatchConfigManager.getInstance().pushWatchConfig(KidDataManager.getInstance().getCurrentKidId(), timeZoneActivity,
                SelectTimezoneFragment.class.getSimpleName(), new DataRefreshable() {
                    @Override
                    public boolean onFailure() {
                        CommonUtil.showShortToast(appContext, appContext.getString(R.string.common_error));
                        return false;
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
        timeZoneActivity.setTimezoneText(zone);
        timeZoneActivity.getSupportFragmentManager().popBackStack();
        ((TextView) timeZoneActivity.findViewById(R.id.tv_title)).setText(R.string.set_timezone_title);
    }
}
