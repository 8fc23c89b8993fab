/*
 * Supplies the locale-aware formatter behind MediaUtils.formatDateTime. Each call builds a new
 * DateFormat, so callers never share one across threads.
 */
package com.cyrero.movetrack.common;

import java.text.DateFormat;

public class DateFormatHelper {
    /**
     * Medium date with short time in the user's locale, e.g. "Jul 14, 2017, 4:40 AM".
     */
    public static DateFormat getDateFormat() {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, CommonUtil.getLocale());
    }
}
