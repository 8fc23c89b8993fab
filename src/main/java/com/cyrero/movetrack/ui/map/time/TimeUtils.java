package com.cyrero.movetrack.ui.map.time;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyrero.movetrack.ui.dialog.InfoDialog;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils extends RecyclerView.Adapter implements TimeMarker, InfoDialog.InfoCallback{

	/**
	 * Subtracts the current local hours and minutes but not the seconds, then adds the offset. At
	 * 10:25:40 with timeInSeconds 3600, the result is today's 01:00:40 in epoch seconds, in the
	 * local clock that common.utils.TimeUtils reads the sleep times in.
	 */
	public static long shiftedUtcTime(long timeInSeconds) {
        long currentTimeMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(currentTimeMillis);

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        long currentTimeInSeconds = currentTimeMillis / 1000;
        return currentTimeInSeconds - (currentHour * 3600) - (currentMinute * 60) + timeInSeconds;
	}

	/**
	 * Pads only one-character results: 7 gives "07", while -5 stays "-5".
	 */
	public static String padTwoDigits(int num) {
        String numStr = Integer.toString(num);
        return numStr.length() == 1 ? "0" + numStr : numStr;
    }

	/**
	 * Seconds since local midnight, truncated to the minute: 13:45:20 gives 49500. A null ts
	 * throws on unboxing.
	 */
	public static long localSecondsOfDay(Long ts) {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(ts * 1000); // ms

		return calendar.get(Calendar.HOUR_OF_DAY) * 3600
				+ calendar.get(Calendar.MINUTE) * 60L;
	}

	/**
	 * Local minutes since midnight: 09:15 gives 555.
	 */
	public static long localMinutesOfDay() {
		long nowMillis = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance(); // local calendar
		calendar.setTimeInMillis(nowMillis);

		return calendar.get(Calendar.HOUR_OF_DAY) * 60L
				+ calendar.get(Calendar.MINUTE);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	public int getItemCount() {
		return 0;
	}

	@Override
	public void onResult(int which) {
	}
}
