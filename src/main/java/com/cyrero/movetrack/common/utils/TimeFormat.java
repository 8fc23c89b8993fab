/*
 * Formats a count of seconds as HH:mm:ss, capped at 99:59:59.
 */
package com.cyrero.movetrack.common.utils;

public class TimeFormat {

    public static String formatDuration(int seconds) {
        // Zero and negative input give the short form 00:00, unlike every other result.
        if (seconds <= 0) {
            return "00:00";
        }
        int minutes = seconds / 60;

        if (minutes < 60) {
            int s = seconds % 60;
            return new StringBuilder("00:").append(twoDigits(minutes)).append(":").append(twoDigits(s)).toString();
        }

        int hours = minutes / 60;
        // From 360000 seconds, which is 100 hours, on, the fixed maximum is returned.
        if (hours > 99) {
            return "99:59:59";
        }
        minutes = minutes % 60;
        // For 3725 seconds this gives 62 minutes, so 1 hour, 2 minutes and 5 seconds, written as
        // 01:02:05. Under an hour, 125 seconds gives 00:02:05.
        int s = seconds - hours * 3600 - minutes * 60;

        return new StringBuilder().append(twoDigits(hours)).append(":").append(twoDigits(minutes)).append(":").append(twoDigits(s)).toString();
    }

    public static String twoDigits(int n) {
        return (n >= 0 && n < 10) ? ("0" + Integer.toString(n)) : "" + n;
    }
}
