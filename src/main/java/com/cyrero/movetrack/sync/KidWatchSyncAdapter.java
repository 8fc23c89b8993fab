package com.cyrero.movetrack.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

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
        KidDataManager.getInstance().loadKids();
    }

    public static void disablePeriodicSync(Account account, String authority) {
        ContentResolver.removePeriodicSync(account, authority, Bundle.EMPTY);
    }
}
