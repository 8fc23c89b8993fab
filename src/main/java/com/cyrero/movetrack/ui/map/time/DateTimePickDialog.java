/*
 * Builds an alert dialog holding a date picker and a 24-hour time picker, seeded from a
 * "dd-MM-yyyy HH:mm" string or from the current time. showDialog inflates the pickers and seeds
 * them through initPickers. After that, every picker change goes through onDateChanged, which
 * rebuilds selectedDateTime from both pickers and shows it as the title. On OK the chosen value is
 * written to the given TextView, either as that raw text or, through formatTimestamp, as 12-hour
 * text with an AM/PM marker.
 */
package com.cyrero.movetrack.ui.map.time;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.AppUtils;
import com.cyrero.movetrack.common.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimePickDialog implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener{
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog dialog;
	private Activity activity;
	private String initialDateTime; // 初始化
	private String selectedDateTime; 
	/**
	 * Chooses the OK output: true writes selectedDateTime as it is, false writes the
	 * formatTimestamp form.
	 */
	private Boolean plainText = false;

	public DateTimePickDialog(Activity activity, String initialDateTime, Boolean plainText) {
		this.activity = activity;
		this.initialDateTime = initialDateTime;
		this.plainText=plainText;
		Logger.info("DateTimePickDialogUtil-", "initDateTime: " + initialDateTime);
	}

	/**
	 * Ignores its arguments and reads both pickers directly, which is why onTimeChanged and
	 * showDialog can call it with null and zeros.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		selectedDateTime = new SimpleDateFormat(
				"dd-MM-yyyy HH:mm"
		).format(calendar.getTime());
		dialog.setTitle(selectedDateTime);
	}

	@Override
	public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);
	}
	/**
	 * Turns the "dd-MM-yyyy HH:mm" text into epoch seconds through AppUtils, scales that to
	 * milliseconds, and formats it on a 12-hour clock, so an hour of 14 prints as 02 followed by
	 * the afternoon marker.
	 */
	private String formatTimestamp(String date){
		long utcTimestamp = AppUtils.parseDateToEpochSeconds(date);
		long timestampMillis = utcTimestamp * 1000L;
		Date dateObj = new Date(timestampMillis);
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
		return sdf.format(dateObj);
	}

	/**
	 * Registers this object as the date listener through init; the time listener is set separately
	 * in showDialog. Months stay zero-based throughout, as both Calendar and DatePicker use them.
	 */
	public void initPickers(DatePicker datePicker, TimePicker timePicker) {
		Calendar calendar = Calendar.getInstance();
		if (initialDateTime != null && !"".equals(initialDateTime)) {
			calendar = this.parseDateTime(this.initialDateTime);
		} else {
			this.initialDateTime = calendar.get(Calendar.YEAR) + "/" + calendar.get(Calendar.MONTH) + "/"
					+ calendar.get(Calendar.DAY_OF_MONTH) + "/ " + calendar.get(Calendar.HOUR_OF_DAY) + ":"
					+ calendar.get(Calendar.MINUTE);
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	public AlertDialog showDialog(TextView text) {
		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.common_datetime,
				null);
		datePicker = dateTimeLayout.findViewById(R.id.common_datePicker);
		timePicker = dateTimeLayout.findViewById(R.id.common_timePicker);
		initPickers(datePicker, timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);

		dialog = new AlertDialog.Builder(activity).setTitle(this.initialDateTime).setView(dateTimeLayout)
				.setPositiveButton(activity.getString(R.string.set_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Logger.debug("dateTime", "onClick: " + selectedDateTime);
						Logger.debug("dateTime2", "onClick: " + formatTimestamp(selectedDateTime));
						if(plainText) text.setText(selectedDateTime.trim());
						else text.setText(formatTimestamp(selectedDateTime));
					}
				}).show();

		// The title first shows initialDateTime. This call replaces it and fills selectedDateTime
		// right after show(), so OK has a value even when the user changes nothing.
		onDateChanged(null, 0, 0, 0);
		return dialog;
	}

	/**
	 * Reads fixed character positions of a "dd-MM-yyyy HH:mm" string: day 0-1, month 3-4, year
	 * 6-9, hour 11-12 and minute 14-15. It subtracts one from the month for Calendar. A shorter
	 * string throws StringIndexOutOfBoundsException, and a non-digit field throws
	 * NumberFormatException.
	 */
	private Calendar parseDateTime(final String dateString){
	Calendar calendar = Calendar.getInstance();
		String year_temp = dateString.substring(6,10);
		String month_temp = dateString.substring(3,5);
		String day_temp = dateString.substring(0,2);
		String hour_temp = dateString.substring(11,13);
		String minute_temp = dateString.substring(14,16);
		calendar.set(Integer.valueOf(year_temp.trim()),Integer.valueOf(month_temp.trim())-1,Integer.valueOf(day_temp.trim()),Integer.valueOf(hour_temp.trim()),Integer.valueOf(minute_temp.trim()));
		return calendar;
	}
}
