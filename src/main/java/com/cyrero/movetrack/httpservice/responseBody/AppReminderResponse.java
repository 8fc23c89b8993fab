/*
 * Reply that decides whether the app shows a reminder, and produces the text with its time
 * placeholders filled in. needReminder is the gate: it asks for error id 0, a current time inside
 * the window, and a nonzero type with non-empty text. getFormatReminder turns start_time and
 * end_time, stored as epoch-second strings, into formatted dates and puts them into the text. Both
 * times must be numeric before formatting. A caller that first gets true from needReminder has
 * already met that condition.
 */
package com.cyrero.movetrack.httpservice.responseBody;

import android.text.TextUtils;

import com.cyrero.movetrack.common.DateFormatHelper;

import java.io.Serializable;
import java.util.Date;

/**
 * The reminder text may contain "##start_time##" / "##end_time##" placeholders
 * that are replaced by the formatted times.
 */

public class AppReminderResponse extends BaseResponse implements Serializable {
    /* type: 0: no reminder to display; 1: force update */
    public String start_time, end_time;
    public int type;
    public String reminder;

    /**
     * All three checks must pass, and they run left to right, so a reply with an error returns
     * false before the times are parsed.
     */
    public boolean needReminder() {
        return success() && inTime() && legalType();
    }

    public boolean success() {
        return getErrorId() == 0;
    }

    /**
     * The window is open at both ends: with start_time "100", end_time "200" and a current time of
     * 150 seconds, the result is true; at exactly 100 or 200 it is false.
     */
    public boolean inTime() {
        // A null or non-numeric time makes parseLong throw, which is caught here, so a malformed
        // window counts as not in time rather than failing.
        try {
            long now = System.currentTimeMillis() / 1000;
            return (now > Long.parseLong(start_time))
                    && (now < Long.parseLong(end_time));
        } catch (Exception ignore) {}

        return false;
    }

    private boolean legalType() {
        // A non-zero type alone is not enough; reminder must also be non-null and non-empty, which
        // protects the replace calls in getFormatReminder.
        return type != 0 && !TextUtils.isEmpty(reminder);
    }

    private String getReplaceString(boolean start) {
        return start ? "##start_time##" : "##end_time##";
    }

    private String getTimeFormatString(boolean start) {
        // The times are stored in seconds, so they are multiplied by 1000 for Date, which takes
        // milliseconds; "100" becomes 100000 ms.
        long time = Long.parseLong(start ? start_time : end_time);
        return DateFormatHelper.getDateFormat().format(new Date(time * 1000));
    }

    /**
     * Overwrites the reminder field with the result, so later calls and toString see the formatted
     * text and no placeholders remain.
     */
    public String getFormatReminder() {
        reminder = reminder.replace(getReplaceString(true), getTimeFormatString(true))
                .replace(getReplaceString(false), getTimeFormatString(false));
        return reminder;
    }

    @Override
    public String toString() {
        return "AppReminderResponse{" +
                "start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", type=" + type +
                ", reminder='" + reminder + '\'' +
                '}';
    }

    /**
     * Checks type alone, so it does not consider success, the time window or the text.
     */
    public boolean isForceUpdate() {
        return type == 1;
    }
}
