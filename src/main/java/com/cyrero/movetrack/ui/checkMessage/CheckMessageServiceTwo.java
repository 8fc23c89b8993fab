/*
 * Decides on each start, from the login flag in the token provider, whether to start
 * CheckMessageServiceOne and stay restartable or to stop for good; no client can bind to it.
 */
package com.cyrero.movetrack.ui.checkMessage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps CheckMessageServiceOne running while the user is logged in: each start of this service
 * starts One, and One starts this service when it is stopped.
 */
public class CheckMessageServiceTwo extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (LoginStatusManager.getInstance(this).isLoggedIn()) {
            startService(new Intent(this, CheckMessageServiceOne.class));
            // START_STICKY lets the system recreate the service after it is killed, which runs
            // this login check again.
            return START_STICKY;
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
