/*
 * Forwards every log call to the LogManager instance fetched when the class loads; init can fetch
 * it again later.
 */
package com.cyrero.movetrack.common.j;

public class AppLog {

    private static LogManager manager;

    static {
        init();
    }

    public static void init() {
        manager = LogManager.getInstance();
    }

    public static void log(String tag, String msg) {
        manager.log(tag, msg);
    }
}
