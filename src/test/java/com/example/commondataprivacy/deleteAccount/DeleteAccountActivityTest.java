/*
 * Tests the account deletion flow reached from Settings: an intro, an email and password step, an
 * emailed code with a resend countdown, a confirm step and a done step. The static fields
 * settings, started and delete are set by openFromAccountPage and read by next, type and shows, so
 * it must run first in each flow. deleteFromAccountPage runs the whole flow for a logged-in name
 * and is also called from DeleteAccountDialogTest. accountPageDeletesTheAccount shortens the
 * server's grace period so the deletion takes effect, while wrongInputIsRefused walks through each
 * refusal.
 */
package com.example.commondataprivacy.deleteAccount;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.AddKidRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.AddKidResponse;
import com.cyrero.movetrack.ui.settings.SettingsActivity;
import com.cyrero.movetrack.ui.user.LoginActivity;
import com.example.commondataprivacy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeleteAccountActivityTest extends AppTest {
    /**
     * Shared static state, overwritten by each openFromAccountPage call and never cleared between
     * tests.
     */
    private static SettingsActivity settings;
    private static Intent started;
    private static DeleteAccountActivity delete;

    /** Opens Settings as the logged-in NAME, the account page and its delete row; returns the email. */
    private static String openFromAccountPage(String name) {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(com.cyrero.movetrack.R.id.account_layout).performClick();
        // Lets the account page open before its delete row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(com.cyrero.movetrack.R.id.rl_del_account).performClick();
        // Settings may start other activities for a result first; these are taken off the queue
        // until the one for DeleteAccountActivity, whose intent is kept for receiveResult later.
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(settings).getNextStartedActivityForResult();
        } while (!DeleteAccountActivity.class.getName().equals(next.intent.getComponent().getClassName()));
        started = next.intent;
        delete = Robolectric.buildActivity(DeleteAccountActivity.class, started).setup().get();
        next();   // intro -> account
        // The email the tests type as the account is name + @mail.example.
        return name + "@mail.example";
    }

    private static void next() {
        delete.findViewById(R.id.next_tv).performClick();
        // Each step change runs on the main looper; idle lets it finish before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(int id, String text) {
        ((EditText) delete.findViewById(id)).setText(text);
    }

    private static boolean shows(int stringId) {
        // True when the screen's text, as gathered by describe, contains the string stringId.
        return describe(delete).contains(delete.getString(stringId));
    }

    private void assertToast(int stringId) {
        assertEquals(delete.getString(stringId), ShadowToast.getTextOfLatestToast());
    }

    /** Deletes the logged-in NAME's account: account, emailed code (resent after the countdown), confirm, done. */
    static void deleteFromAccountPage(String name) {
        String email = openFromAccountPage(name);
        type(R.id.delete_account_account_edit, email);
        type(R.id.delete_account_secret_edit, "secret1234");
        next();
        // The code step appears only after the server has checked the account and password.
        waitFor(() -> delete.findViewById(R.id.delete_account_verification_code_edit) != null);
        TextView resend = delete.findViewById(R.id.delete_account_verification_code_tv);
        assertFalse(resend.isEnabled());
        // The resend link stays disabled through its countdown; 61 seconds of looper time take it
        // past that and enable it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        resend.performClick();
        // Resending starts a new countdown, so the link is disabled again once the request is on
        // its way.
        waitFor(() -> !resend.isEnabled());

        // lastCode now gives the code from the resend.
        type(R.id.delete_account_verification_code_edit, TestApp.server.lastCode(email));
        next();
        assertTrue(shows(R.string.delete_account_confirm));
        next();
        assertTrue(shows(R.string.delete_account_done_tip));
        // The last next ends the flow; the activity finishes with result 100.
        next();
        waitFor(delete::isFinishing);
        assertEquals(100, shadowOf(delete).getResultCode());

        // Robolectric does not return the result to Settings by itself, so it is passed by hand;
        // the device account must then disappear, which is awaited below.
        shadowOf(settings).receiveResult(started, 100, null);
        AccountManager accounts = AccountManager.get(settings);
        waitFor(() -> accounts.getAccountsByType(settings.getString(com.cyrero.movetrack.R.string.account_type)).length == 0);
    }

    /** With the grace period cut to nothing the account is gone: its login is refused, another account adds its watch. */
    @Test
    public void accountPageDeletesTheAccount() {
        String name = uniq("del");
        String imei = imei();
        // Adds the watch with this IMEI to whoever is logged in; it runs once for each account.
        Runnable addWatch = () -> AppTest.<AddKidResponse>call(cb -> ApiClient.getApi().addKid(new AddKidRequestBody.AddkidRequestBodyBuilder(imei).build(), cb));
        logIn(name);
        addWatch.run();
        long grace = StandInServer.deletionGrace;
        // A grace of 0 lets the deletion take effect at once; the old value is restored in finally
        // because the field is static and shared by every test.
        StandInServer.deletionGrace = 0;
        try {
            deleteFromAccountPage(name);
        } finally {
            StandInServer.deletionGrace = grace;
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(name + "@mail.example");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1234");
        login.findViewById(R.id.login_screen_signin).performClick();
        // The deleted account's email and password are now refused as an unknown user name.
        waitFor(() -> login.getString(R.string.login_err_USERNAME_INVALID).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(TestApp.server.user(name));

        // A second account, named by swapping del for new; logIn's return value is what the server
        // stores as the watch's admin.
        String other = logIn(name.replace("del", "new"));
        addWatch.run();
        // The deleted account's watch is free again, so the new account becomes its admin.
        assertEquals(other, TestApp.server.kid(imei).get("admin").getAsString());
    }

    /** Empty password, bad email, wrong password, empty / short / wrong code: each says so and stays. */
    @Test
    public void wrongInputIsRefused() {
        String name = uniq("keep");
        logIn(name);
        String email = openFromAccountPage(name);
        type(R.id.delete_account_account_edit, email);
        next();
        // An empty password is refused at once, with no wait for the server.
        assertToast(R.string.password_is_empty);
        // A malformed address is also refused at once.
        type(R.id.delete_account_account_edit, "keep@mail");
        type(R.id.delete_account_secret_edit, "secret1234");
        next();
        assertToast(R.string.delete_account_email_error);
        type(R.id.delete_account_account_edit, email);
        type(R.id.delete_account_secret_edit, "wrong12345");
        next();
        // A wrong password needs the server's answer, so its toast is awaited; the password field
        // is still there afterwards.
        waitFor(() -> ShadowToast.getTextOfLatestToast().equals(delete.getString(R.string.delete_account_pw_error_email_error)));
        assertNotNull(delete.findViewById(R.id.delete_account_secret_edit));

        type(R.id.delete_account_secret_edit, "secret1234");
        next();
        waitFor(() -> delete.findViewById(R.id.delete_account_verification_code_edit) != null);
        next();
        assertToast(R.string.valid_code_empty);
        // A three-digit code is refused locally, and the confirm step does not show.
        type(R.id.delete_account_verification_code_edit, "123");
        next();
        assertToast(R.string.delete_account_vcode_error);
        assertFalse(shows(R.string.delete_account_confirm));
        // Picks a code different from the one sent: 111111 when the server's code is 000000,
        // otherwise 000000.
        String wrong = TestApp.server.lastCode(email).equals("000000") ? "111111" : "000000";
        type(R.id.delete_account_verification_code_edit, wrong);
        next();
        // A wrong code of full length passes the local checks and reaches the confirm step; the
        // server judges it only on confirm.
        assertTrue(shows(R.string.delete_account_confirm));
        next();
        next();
        // After confirming, the server's refusal sends the flow back to the code step with the
        // code error, and the account survives.
        waitFor(() -> shows(R.string.delete_account_code_tip));
        assertToast(R.string.delete_account_vcode_error);
        assertFalse(delete.isFinishing());
        assertNotNull(TestApp.server.user(name));
    }
}
