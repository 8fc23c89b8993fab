/*
 * Starts the in-process server once per JVM and points the app at it before the app's own onCreate
 * runs. It then clears static state that Robolectric keeps across tests. Every test's application
 * instance shares the same static server.
 */
package com.cyrero.movetrack;

import android.support.v4.content.LocalBroadcastManager;

import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.ui.map.WatchConfigManager;

import server.StandInServer;

/**
 * The app as the tests start it: the stand-in server runs in this process, and the app's IS_RU
 * setting points the app at it before the app starts.
 */
public class TestApp extends KidsWatchApp {
    /**
     * Static, so it outlives each test's application object. Tests read its port and the users and
     * codes it stores.
     */
    public static StandInServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            // The port is read back from port() rather than fixed here.
            server = new StandInServer(0);
            server.start();
        }
        // Written with commit, which stores before returning, and before super.onCreate, so the
        // app reads this base URL as it starts.
        getSharedPreferences("com.cyrero.movetrack", 0).edit()
                .putString("IS_RU", "http://127.0.0.1:" + server.port()).commit();
        super.onCreate();
        // Robolectric keeps static fields from one test to the next: no session is carried over,
        // nor the kid list, its loading flag, the watch config or the receivers of a former test's
        // screens, as on a fresh start.
        setAccessToken("");
        setUserId("");
        setAccountName("");
        // Uses reflection because these fields are private. The index goes back to -1.
        reset(KidDataManager.class, "instance", null);
        reset(KidDataManager.class, "currentKidIndex", -1);
        reset(LocalBroadcastManager.class, "mInstance", null);
        WatchConfigManager.instance = null;
    }

    /**
     * Works on static fields only, since the target object is null. A renamed or missing field
     * fails test setup with IllegalStateException.
     */
    private static void reset(Class<?> owner, String field, Object value) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
