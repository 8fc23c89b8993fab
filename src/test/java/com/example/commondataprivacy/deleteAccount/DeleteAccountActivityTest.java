package com.example.commondataprivacy.deleteAccount;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.ui.settings.SettingsActivity;
import com.example.commondataprivacy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeleteAccountActivityTest extends AppTest {
    private SettingsActivity settings;
    private Intent started;
    private DeleteAccountActivity delete;

    /** Logs NAME in, opens Settings, the account page and its delete row; returns the email. */
    private String openFromAccountPage(String name) {
        logIn(name);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(com.cyrero.movetrack.R.id.account_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(com.cyrero.movetrack.R.id.rl_del_account).performClick();
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(settings).getNextStartedActivityForResult();
        } while (!DeleteAccountActivity.class.getName().equals(next.intent.getComponent().getClassName()));
        started = next.intent;
        delete = Robolectric.buildActivity(DeleteAccountActivity.class, started).setup().get();
        next();   // intro -> account
        return name + "@mail.example";
    }

    private void next() {
        delete.findViewById(R.id.next_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) delete.findViewById(id)).setText(text);
    }

    private boolean shows(int stringId) {
        return describe(delete).contains(delete.getString(stringId));
    }

    private void assertToast(int stringId) {
        assertEquals(delete.getString(stringId), ShadowToast.getTextOfLatestToast());
    }

    /** The account, the emailed code (resent after the countdown), confirm, done: deleted, logged out. */
    @Test
    public void accountPageDeletesTheAccount() {
        String name = uniq("del");
        String email = openFromAccountPage(name);
        type(R.id.delete_account_account_edit, email);
        type(R.id.delete_account_secret_edit, "secret1234");
        next();
        waitFor(() -> delete.findViewById(R.id.delete_account_verification_code_edit) != null);
        TextView resend = delete.findViewById(R.id.delete_account_verification_code_tv);
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        resend.performClick();
        waitFor(() -> !resend.isEnabled());

        type(R.id.delete_account_verification_code_edit, TestApp.server.lastCode(email));
        next();
        assertTrue(shows(R.string.delete_account_confirm));
        next();
        assertTrue(shows(R.string.delete_account_done_tip));
        next();
        waitFor(delete::isFinishing);
        assertEquals(100, shadowOf(delete).getResultCode());
        assertNull(TestApp.server.user(name));

        shadowOf(settings).receiveResult(started, 100, null);
        AccountManager accounts = AccountManager.get(settings);
        waitFor(() -> accounts.getAccountsByType(settings.getString(com.cyrero.movetrack.R.string.account_type)).length == 0);
    }

    /** Empty password, bad email, wrong password, empty / short / wrong code: each says so and stays. */
    @Test
    public void wrongInputIsRefused() {
        String name = uniq("keep");
        String email = openFromAccountPage(name);
        type(R.id.delete_account_account_edit, email);
        next();
        assertToast(R.string.password_is_empty);
        type(R.id.delete_account_account_edit, "keep@mail");
        type(R.id.delete_account_secret_edit, "secret1234");
        next();
        assertToast(R.string.delete_account_email_error);
        type(R.id.delete_account_account_edit, email);
        type(R.id.delete_account_secret_edit, "wrong12345");
        next();
        waitFor(() -> ShadowToast.getTextOfLatestToast().equals(delete.getString(R.string.delete_account_pw_error_email_error)));
        assertNotNull(delete.findViewById(R.id.delete_account_secret_edit));

        type(R.id.delete_account_secret_edit, "secret1234");
        next();
        waitFor(() -> delete.findViewById(R.id.delete_account_verification_code_edit) != null);
        next();
        assertToast(R.string.valid_code_empty);
        type(R.id.delete_account_verification_code_edit, "123");
        next();
        assertToast(R.string.delete_account_vcode_error);
        assertFalse(shows(R.string.delete_account_confirm));
        String wrong = TestApp.server.lastCode(email).equals("000000") ? "111111" : "000000";
        type(R.id.delete_account_verification_code_edit, wrong);
        next();
        assertTrue(shows(R.string.delete_account_confirm));
        next();
        next();
        waitFor(() -> shows(R.string.delete_account_code_tip));
        assertToast(R.string.delete_account_vcode_error);
        assertFalse(delete.isFinishing());
        assertNotNull(TestApp.server.user(name));
    }
}
