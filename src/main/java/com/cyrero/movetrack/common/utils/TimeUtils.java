/*
 * Converts between second and millisecond timestamps and reads local clock times from them. It
 * tells the two units apart only by digit count: 10 digits means seconds and 13 means
 * milliseconds. formatTime and isWithinSchedule normalise their input by that rule, then read hour
 * and minute through a Calendar in the device's default time zone. isWithinSchedule compares only
 * those time-of-day fields against the current clock.
 */
package com.cyrero.movetrack.common.utils;

import java.util.Calendar;

public class TimeUtils {
    /**
     * Convert millis to seconds; a value that is not 13 digits long is returned as is
     */
    public static long toSeconds(long in) {
        String mstr = String.valueOf(in);
        // Example: 1234567890123 has 13 digits and becomes 1234567890; 1234567890 has 10 digits
        // and is returned unchanged.
        if (mstr.length() == 13) {
            in = in / 1000;
        }
        return in;
    }

    /**
     * convert seconds or millis to format time like: 8 : 05
     */
    public static String formatTime(long in) {
        String mstr = String.valueOf(in);

        if (mstr.length() == 10) {
            in = in * 1000;
        }

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(in);

        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        String mMinute = String.valueOf(minute);
        // Only the minute is padded: 8:05 gives "8 : 05", while 08:30 gives "8 : 30" because the
        // hour stays unpadded.
        if (minute < 10) {
            mMinute = "0" + minute;
        }
        return hour + " : " + mMinute;
    }

    public static long toMillis(long in) {
        String mstr = String.valueOf(in);

        if (mstr.length() == 10) {
            in = in * 1000;
        }
        return in;
    }

    public static long getSevenAmSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // The millisecond field keeps the current clock's value, but dividing by 1000 discards it.
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * @param start : UNIX TIMESTAMP
     * @param end   : millis or seconds
     * @return true if within scheduled time otherwise false
     */
    public static boolean isWithinSchedule(long start, long end) {
        start = toMillis(start);
        end = toMillis(end);

        int startHour, startMinute, endHour, endMinute, currentHour, currentMinute;

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(start);
        startHour = now.get(Calendar.HOUR_OF_DAY);
        startMinute = now.get(Calendar.MINUTE);

        now.setTimeInMillis(end);
        endHour = now.get(Calendar.HOUR_OF_DAY);
        endMinute = now.get(Calendar.MINUTE);

        now.setTimeInMillis(System.currentTimeMillis());
        currentHour = now.get(Calendar.HOUR_OF_DAY);
        currentMinute = now.get(Calendar.MINUTE);


        // Same-day window, e.g. 08:30 to 17:45: at 17:50 the hour equals endHour and 50 > 45, so
        // the result is false.
        if (startHour <= endHour) {
            if (currentHour < startHour || currentHour > endHour) {
                return false;
            }

            if (currentHour == startHour) {
                if (currentMinute < startMinute) return false;
            }
            if (currentHour == endHour) {
                if (currentMinute > endMinute) return false;
            }

        } else {
            // schedule runs past midnight
            if (startHour > currentHour && currentHour > endHour) {
                return false;
            }

            // Example 22:30 to 06:15: at 12:00 the hour lies strictly between 6 and 22 and is
            // rejected above; at 22:10 the hour equals startHour and 10 < 30, so false; at 23:00
            // no check fails, so true.
            if (currentHour == startHour) {
                if (currentMinute < startMinute) return false;
            } else if (currentHour == endHour) {
                if (currentMinute > endMinute) return false;
            }
        }

        return true;
    }

    public static long getNinePmSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 21);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }
}
