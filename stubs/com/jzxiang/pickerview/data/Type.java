// Stand-in for com.jzxiang.pickerview.data.Type (jzxiang TimePickerDialog, not served): the constant the app uses.
package com.jzxiang.pickerview.data;

/**
 * Only HOURS_MINS here; the library's Type also has ALL, YEAR_MONTH_DAY and more.
 */
public enum Type {
    HOURS_MINS
}
