package com.cyrero.movetrack.sync;

import android.accounts.*;
import android.app.Application;
import android.content.*;
import android.os.Bundle;

import com.cyrero.movetrack.*;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.ui.map.MapEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.cyrero.movetrack.ui.message.TabNotificationsActivityTest.addKid;
import static org.junit.Assert.assertEquals;

public class KidWatchSyncAdapterTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int events;

    @Subscribe
    public void receiveEvent(MapEvent event) {
        events++;
    }

    /** A sync of the account reloads the kids; logging out ends its periodic sync. */
    @Test
    public void syncReloadsKidsAndLogoutStopsIt() {
        logIn("sync" + System.nanoTime());
        addKid("Mia");
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0];
        String authority = app.getString(R.string.content_authority);
        KidDataManager.getInstance().clearKids();
        KidsWatchApp.getInstance().getBus().register(this);
        new KidWatchSyncAdapter(app, true).onPerformSync(account, Bundle.EMPTY, authority, null, new SyncResult());
        waitFor(() -> events > 0);
        assertEquals("Mia", KidDataManager.getInstance().getKids().get(0).nickname);

        ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, 3600);
        CommonUtil.unbindDeviceAndLogout(app, "KidWatchSyncAdapterTest", false);
        waitFor(() -> ContentResolver.getPeriodicSyncs(account, authority).isEmpty());
    }
}
