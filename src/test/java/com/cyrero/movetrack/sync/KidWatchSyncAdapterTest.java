/*
 * Tests the sync adapter end to end. A UI login turns on automatic and periodic sync for the app
 * account, and a run started as the system reloads the map's kid strip from the server. An offline
 * run falls back to the kids stored locally, and logout removes the periodic sync. sync() reaches
 * the adapter the way the system does, through the binder the sync service returns.
 */
package com.cyrero.movetrack.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.widget.RecyclerView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.ui.map.MapActivityTest;
import com.cyrero.movetrack.ui.user.LoginActivity;
import com.cyrero.movetrack.ui.user.LoginActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KidWatchSyncAdapterTest extends AppTest {

    /** A run as the system starts it: through the app's sync service. */
    private static void sync(Account account, String authority) throws Exception {
        // The calling uid is set to the system's before binding, so the adapter sees the run as a
        // call from the system.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(KidWatchSyncService.class).create().get().onBind(new Intent()));
        adapter.startSync(null, authority, account, new Bundle());
    }

    /** The login turns the account's sync on; a run reloads the map's kids, offline those the kid list kept; logout ends it. */
    @Test
    public void loginStartsTheSyncThatReloadsTheKidsUntilLogout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = uniq("sync");
        register(name);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.signIn(login, name, "secret1234");
        waitFor(login::isFinishing);
        // The first account of the app's type is the one the login created.
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0];
        String authority = app.getString(R.string.content_authority);
        assertTrue(ContentResolver.getSyncAutomatically(account, authority));
        assertEquals(1, ContentResolver.getPeriodicSyncs(account, authority).size());

        MapActivityTest.addKid("Mia", 52.52, 13.40);
        RecyclerView strip = MapActivityTest.openMap().findViewById(R.id.kid_strip);
        // With Mia alone the strip holds three items. Ben, added on the server, shows only after a
        // sync, as a fourth item.
        waitFor(() -> strip.getAdapter().getItemCount() == 3);
        MapActivityTest.addKid("Ben", 48.14, 11.58);
        sync(account, authority);
        waitFor(() -> strip.getAdapter().getItemCount() == 4);
        // Clearing the active network makes the next run offline. The strip goes back to three
        // items, the kids stored before Ben was added.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sync(account, authority);
        waitFor(() -> strip.getAdapter().getItemCount() == 3);

        CommonUtil.unbindDeviceAndLogout(app, "KidWatchSyncAdapterTest", false);
        // The periodic sync is removed asynchronously, so the test waits for the list to empty.
        waitFor(() -> ContentResolver.getPeriodicSyncs(account, authority).isEmpty());
    }
}
