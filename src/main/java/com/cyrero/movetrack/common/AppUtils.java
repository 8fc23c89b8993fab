/*
 * Parses through CommonUtil.parseDate, whose millisecond result is cut to whole seconds by integer
 * division.
 */
package com.cyrero.movetrack.common;

public class AppUtils {
    /**
     * "dd-MM-yyyy HH:mm" in the default time zone, as epoch seconds.
     */
    public static long parseDateToEpochSeconds(String date) {
        return new CommonUtil().parseDate("dd-MM-yyyy HH:mm", date) / 1000;
    }
}
