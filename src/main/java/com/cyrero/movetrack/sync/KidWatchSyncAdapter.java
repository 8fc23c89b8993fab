/*
 * Sync adapter whose sync only queues KidDataManager.loadKids on the main thread and returns at
 * once. Each sync therefore ends immediately with an empty SyncResult, whatever the reload does.
 * The static helpers switch periodic syncing on and off for one account and authority.
 */
package com.cyrero.movetrack.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cyrero.movetrack.dataservice.KidDataManager;

/**
 * Sync adapter of the account (res/xml/syncadapter.xml): a sync reloads the kids from the server.
 */
public class KidWatchSyncAdapter extends AbstractThreadedSyncAdapter {

    public KidWatchSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // The reload answers on the Otto bus, which takes posts from the main thread only.
        new Handler(Looper.getMainLooper()).post(() -> KidDataManager.getInstance().loadKids());
    }

    /**
     * Hourly, while the device's and the account's automatic sync are on.
     */
    public static void enablePeriodicSync(Account account, String authority) {
        ContentResolver.setSyncAutomatically(account, authority, true);
        // The period is in seconds. The extras must match those given to removePeriodicSync,
        // because a periodic sync is identified by account, authority and extras.
        ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, 3600);
    }

    public static void disablePeriodicSync(Account account, String authority) {
        ContentResolver.removePeriodicSync(account, authority, Bundle.EMPTY);
    }
}
