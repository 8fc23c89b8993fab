/*
 * Checks the dialog shown when an account whose deletion is pending logs in again.
 * deleteFromAccountPage with the normal grace period leaves the account pending, and logInPending
 * signs in and waits for the resulting dialog. Cancel must end the process, which exits catches,
 * and must drop the device account. Continue must clear the server's account_expired_time, open
 * KidListActivity and add the account back.
 */
package com.example.commondataprivacy.deleteAccount;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.ui.kidInfo.KidListActivity;
import com.cyrero.movetrack.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeleteAccountDialogTest extends AppTest {
    /**
     * Set by logInPending and read by the test after it returns.
     */
    private LoginActivity login;

    /** Logs NAME in on the login screen while its account is pending deletion; returns the dialog. */
    private AlertDialog logInPending(String name) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(name + "@mail.example");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1234");
        // The dialog shown before the click, so the wait below accepts only a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.login_screen_signin).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Deleted from the account page, it logs in within the grace period: cancel closes the app; continue keeps it. */
    @Test
    public void pendingDeletionAtLogin() {
        String name = uniq("pend");
        logIn(name);
        DeleteAccountActivityTest.deleteFromAccountPage(name);

        // Cancel: the process exit it triggers runs on the looper, inside exits.
        logInPending(name).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(exits());
        assertTrue(login.isFinishing());
        AccountManager accounts = AccountManager.get(login);
        // Cancelling also removes the device account.
        assertEquals(0, accounts.getAccountsByType(login.getString(R.string.account_type)).length);

        // A fresh login brings the dialog up again for the continue branch.
        AlertDialog dialog = logInPending(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        // Continuing clears the pending deletion on the server.
        assertFalse(TestApp.server.user(name).has("account_expired_time"));
        assertEquals(KidListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, accounts.getAccountsByType(login.getString(R.string.account_type)).length);
    }

    /** Runs the main looper; true when that ends the process (System.exit, which is stopped here). */
    @SuppressWarnings("removal")
    private static boolean exits() {
        SecurityManager before = System.getSecurityManager();
        // Allows every permission but turns System.exit into a SecurityException, which the catch
        // below reports as true.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            // Runs the queued main looper work, where the exit happens; returns false if that work
            // finishes without one.
            shadowOf(Looper.getMainLooper()).idle();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            // Restores the previous security manager whether or not an exit was tried.
            System.setSecurityManager(before);
        }
    }
}
