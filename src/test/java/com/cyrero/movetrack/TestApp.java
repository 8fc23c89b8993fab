package com.cyrero.movetrack;

import com.cyrero.movetrack.dataservice.KidDataManager;

import java.lang.reflect.Field;

import server.StandInServer;

/**
 * The app as the tests start it: the stand-in server runs in this process, and the app's IS_RU
 * setting points the app at it before the app starts.
 */
public class TestApp extends KidsWatchApp {
    public static StandInServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            server = new StandInServer(0);
            server.start();
        }
        getSharedPreferences("com.cyrero.movetrack", 0).edit()
                .putString("IS_RU", "http://127.0.0.1:" + server.port()).commit();
        super.onCreate();
        // Robolectric keeps static fields from one test to the next: no session is carried over.
        setAccessToken("");
        setUserId("");
        setAccountName("");
        // Nor a kid load whose answer went with the last test's main looper (it would block the next).
        try {
            Field instance = KidDataManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
