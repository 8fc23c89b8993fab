/*
 * Covers how the app starts. On a fresh install, the loading screen clears the first-run flag and,
 * after a delay, opens the login screen, whose fields must be visible. When an account is already
 * stored in AccountManager and the login-status preference is set, the login screen forwards
 * straight to the kid list. Both tests read the next intent that Robolectric recorded instead of
 * letting the started screen run by itself.
 */
package com.cyrero.movetrack.ui.loading;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.ui.kidInfo.KidListActivity;
import com.cyrero.movetrack.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoadingActivityTest extends AppTest {
    private final KidsWatchApp app = (KidsWatchApp) RuntimeEnvironment.getApplication();

    /** The start command, with LoginActivityTest's login: a fresh install opens the login screen. */
    @Test
    public void freshInstallStartsAtTheLoginScreen() {
        assertNotNull(app.getBus());
        // The first-run flag is true before the loading screen is built and false right after, so
        // building the screen is what clears it.
        assertTrue(CommonUtil.isFirstRun(app));
        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertFalse(CommonUtil.isFirstRun(app));
        // The login start is delayed, so the main looper's clock is moved on two seconds; without
        // this no intent would be recorded yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.login_username).isShown());
        assertTrue(login.findViewById(R.id.login_password).isShown());
        assertTrue(login.findViewById(R.id.login_screen_signin).isShown());
        // Prints what describe returns for the login screen to the test output.
        System.out.println(describe(login));
    }

    @Test
    public void loggedInAccountIsForwardedToTheKidList() {
        AccountManager am = AccountManager.get(app);
        Bundle data = new Bundle();
        data.putString("user_id", "u1");
        data.putString("auth_token", "t1");
        // The account type has to match the app's own string resource, or the app would not find
        // this account.
        am.addAccountExplicitly(new Account("anna", app.getString(R.string.account_type)), "secret1234", data);
        // commit writes synchronously, so the flag is stored before the login screen reads it
        // during setup.
        app.getSharedPreferences("LOGIN_STATUS", Context.MODE_PRIVATE).edit().putBoolean("LOGIN_STATUS", true).commit();

        // Both the stored account and the LOGIN_STATUS flag are present, so building the login
        // screen alone should forward to the kid list.
        Robolectric.buildActivity(LoginActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(KidListActivity.class.getName(), next.getComponent().getClassName());
    }
}
