/*
 * Builds one sync adapter from the application context in onCreate and returns its binder from
 * every onBind, so all sync requests share it.
 */
package com.cyrero.movetrack.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts KidWatchSyncAdapter for the system's sync manager.
 */
public class KidWatchSyncService extends Service {
    private KidWatchSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        syncAdapter = new KidWatchSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
