package com.cyrero.movetrack.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.os.Bundle;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class KidWatchSyncAdapterTest extends AppTest {

    /** Logging out ends the account's periodic sync. */
    @Test
    public void logoutStopsPeriodicSync() {
        Application app = RuntimeEnvironment.getApplication();
        logIn(uniq("sync"));
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0];
        String authority = app.getString(R.string.content_authority);
        ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, 3600);
        CommonUtil.unbindDeviceAndLogout(app, "KidWatchSyncAdapterTest", false);
        waitFor(() -> ContentResolver.getPeriodicSyncs(account, authority).isEmpty());
    }
}
