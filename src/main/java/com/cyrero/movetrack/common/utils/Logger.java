/*
 * Each android.util.Log level gets two or three static names that forward tag and message
 * unchanged, so short and long call sites produce identical lines.
 */
package com.cyrero.movetrack.common.utils;

import android.util.Log;

/**
 * Static wrapper around android.util.Log. The long names are the same levels as the short ones;
 * log is a debug line.
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * The only verbose entry point; there is no short name for it.
     */
    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * The only overload taking a Throwable; Log.i appends its stack trace to the line.
     */
    public static void info(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
