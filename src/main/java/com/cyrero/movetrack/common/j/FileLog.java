/*
 * A static facade that, when the class loads, gets the shared LogManager, turns on file output,
 * and passes each log call to it.
 */
package com.cyrero.movetrack.common.j;

public class FileLog {

    private static LogManager manager;

    static {
        init();
    }

    public static void init() {
        manager = LogManager.getInstance();
        manager.setFileLogEnabled(true);
    }

    public static void log(String tag, String msg) {
        manager.log(tag, msg);
    }
}
