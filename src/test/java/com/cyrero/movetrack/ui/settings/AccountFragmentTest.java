/*
 * Tests the account page in settings. It checks the name and email shown and the delete account
 * link. It also checks changing the email with a code the test server issues, leaving the email
 * page before the change is answered, and changing the password with its input checks. A final
 * step logs out from the avatar. Each test logs in a fresh user with one watch through the
 * SettingsActivityTest helpers and checks the result both on screen and in the server's stored
 * user.
 */
package com.cyrero.movetrack.ui.settings;

import android.accounts.AccountManager;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.example.commondataprivacy.deleteAccount.DeleteAccountActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cyrero.movetrack.ui.settings.SettingsActivityTest.click;
import static com.cyrero.movetrack.ui.settings.SettingsActivityTest.openSettings;
import static com.cyrero.movetrack.ui.settings.SettingsActivityTest.started;
import static com.cyrero.movetrack.ui.settings.SettingsActivityTest.text;
import static com.cyrero.movetrack.ui.settings.SettingsActivityTest.userWithKids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountFragmentTest extends AppTest {

    /**
     * Logs in a new user with one watch named Tom, opens settings once its data has loaded, and
     * taps the account row.
     */
    private static SettingsActivity openAccount() {
        userWithKids("amy", "Tom");
        SettingsActivity settings = openSettings();
        click(settings, R.id.account_layout);
        return settings;
    }

    private static void type(SettingsActivity settings, int id, String text) {
        ((EditText) settings.findViewById(id)).setText(text);
    }

    private static String toastAfter(SettingsActivity settings, int button) {
        // The toast is read right after the click. That suits the input checks, which toast before
        // any request is sent.
        click(settings, button);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theAccountShowsNameAndEmailAndChangesTheEmail() {
        SettingsActivity settings = openAccount();
        String name = KidsWatchApp.getInstance().getAccountName();
        assertEquals(name, text(settings, R.id.setting_account_name));
        // The server gives each new user an email made from the account name.
        assertEquals(name + "@mail.example", text(settings, R.id.setting_email));
        click(settings, R.id.rl_del_account);
        assertEquals(name, started(DeleteAccountActivity.class).getStringExtra("user_name"));

        click(settings, R.id.email_layout);
        type(settings, R.id.new_email_input, "new@mail");
        // A malformed address is rejected on the device with a toast, and no code is requested.
        assertEquals("Wrong email format", toastAfter(settings, R.id.send_code));
        String email = uniq("new") + "@mail.example";
        type(settings, R.id.new_email_input, email);
        click(settings, R.id.send_code);
        // The code request is answered asynchronously, and its confirmation comes as an
        // AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("A verification code has been sent to the new email.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // lastCode returns the code the server issued for that address, so the test can type it
        // in.
        type(settings, R.id.valid_code_input, TestApp.server.lastCode(email));
        type(settings, R.id.password_input, "secret1234");
        click(settings, R.id.change_email_submit);
        waitFor(() -> "Email changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(email, TestApp.server.user(name).get("email").getAsString());
        assertEquals(email, text(settings, R.id.setting_email));

        // After leaving and reopening, the account page must show the new email.
        settings.onBackPressed();
        click(settings, R.id.account_layout);
        assertEquals(email, text(settings, R.id.setting_email));
    }

    /** Submits the email page and leaves it before the stand-in answers, which it does not while held. */
    private void submitAndLeave(SettingsActivity settings, String password) throws InterruptedException {
        type(settings, R.id.password_input, password);
        // The submit and the back tap both happen while the server is held, so no reply can arrive
        // before the page is gone. answerPendingRequests then releases the replies.
        synchronized (TestApp.server) {
            click(settings, R.id.change_email_submit);
            click(settings, R.id.toolbar_back);
        }
        answerPendingRequests();
    }

    @Test
    public void theEmailPageLeftBeforeTheChangeIsAnswered() throws InterruptedException {
        SettingsActivity settings = openAccount();
        click(settings, R.id.email_layout);
        String email = uniq("left") + "@mail.example";
        type(settings, R.id.new_email_input, email);
        click(settings, R.id.send_code);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        type(settings, R.id.valid_code_input, TestApp.server.lastCode(email));
        submitAndLeave(settings, "wrong12345");
        // The wrong password is refused by the server, and the failure toast must still appear
        // after the page was left.
        assertEquals(settings.getString(R.string.err_change_phone_or_email), ShadowToast.getTextOfLatestToast());

        click(settings, R.id.email_layout);
        type(settings, R.id.new_email_input, email);
        type(settings, R.id.valid_code_input, TestApp.server.lastCode(email));
        submitAndLeave(settings, "secret1234");
        // With the right password the change succeeds, and the account page shown after leaving
        // picks up the new email.
        assertEquals(email, text(settings, R.id.setting_email));
    }

    @Test
    public void changePasswordChecksTheInputThenChangesItAndTheAvatarLogsOut() {
        SettingsActivity settings = openAccount();
        String name = KidsWatchApp.getInstance().getAccountName();
        click(settings, R.id.password_layout);
        type(settings, R.id.old_password_input, "secret1234");
        type(settings, R.id.new_password_input, "short12");
        type(settings, R.id.confirm_password_input, "short13");
        // With every field filled, a mismatch is reported before the 7-character length fault.
        // Once the two match, the length rule is reported.
        assertEquals("The new passwords do not match", toastAfter(settings, R.id.submit));
        type(settings, R.id.confirm_password_input, "short12");
        assertEquals("The password must be 8 to 16 letters, digits, '.', '_' or '-'", toastAfter(settings, R.id.submit));
        type(settings, R.id.old_password_input, "");
        // With the old password empty, the missing field is reported before the still failing
        // length rule.
        assertEquals("Please fill in every field", toastAfter(settings, R.id.submit));

        type(settings, R.id.old_password_input, "secret1234");
        type(settings, R.id.new_password_input, "better1234");
        type(settings, R.id.confirm_password_input, "better1234");
        click(settings, R.id.submit);
        waitFor(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        // The server's stored user holds the new password, and the page returns to the account
        // view.
        assertEquals("better1234", TestApp.server.user(name).get("password").getAsString());
        assertEquals("Account", text(settings, R.id.toolbar_title));
        click(settings, R.id.setting_avatar);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The avatar logs out: the next screen starts with FLAG_ACTIVITY_CLEAR_TASK, and no
        // account of the app's type is left in the AccountManager.
        assertTrue((shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(0, AccountManager.get(settings).getAccountsByType(settings.getString(R.string.account_type)).length);
    }
}
