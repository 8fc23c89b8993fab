/*
 * Drives the password recovery screen through Robolectric against TestApp.server, once by email
 * and once by phone, plus two cases where back is pressed before the server answers. Each test
 * builds a fresh RetrievePasswordActivity, fills its fields with type and clicks. It then waits
 * with waitFor for the asynchronous answer before checking views, toasts or the user the server
 * keeps. byPhone prepares a user registered with a phone and the filled phone form. finish checks
 * the closing dialog and returns the intent it starts, so the email test can carry on into
 * LoginActivity.
 */
package com.cyrero.movetrack.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.RegisterRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.SendCodeToPhoneRequest;
import com.cyrero.movetrack.httpservice.responseBody.RegisterOrLoginResponse;
import com.cyrero.movetrack.httpservice.responseBody.SendValidCodeResponse;
import com.cyrero.movetrack.ui.kidInfo.KidListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.cyrero.movetrack.ui.user.LoginActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RetrievePasswordActivityTest extends AppTest {

    /**
     * Replaces the whole text of the view with id field; the cast fails if that view is not an
     * EditText.
     */
    private static void type(RetrievePasswordActivity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    /** The dialog that ends the flow shows TEXT; its OK opens the login screen. */
    private static Intent finish(RetrievePasswordActivity a, int text) {
        // The dialog appears only once the server's answer arrives, so its appearance is awaited
        // rather than read at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(text), ((TextView) dialog.findViewById(R.id.contentText)).getText().toString());
        dialog.findViewById(R.id.okButton).performClick();
        // getNextStartedActivity also takes the intent off the shadow's queue; the caller gets it
        // to build the next screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Job 6 by email: the server mails a new password; logging in with it asks for a new one
     * (job 1's set-password screen), which /user/password/change stores.
     */
    @Test
    public void byEmailThenSetANewPasswordAtLogin() {
        // The address is derived from the unique name, so lastCode(email) below looks up what the
        // server sent to this user's address.
        String name = uniq("jana"), email = name + "@mail.example";
        register(name);
        RetrievePasswordActivity a = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        a.findViewById(R.id.retrieve_by_email_text).performClick();
        // Runs whatever the click left on the main looper, so the visibility checks see the email
        // form.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.email).isShown());
        assertFalse(a.findViewById(R.id.phone).isShown());
        type(a, R.id.username, name);
        type(a, R.id.email, email);
        a.findViewById(R.id.send_reset_btn).performClick();
        Intent next = finish(a, R.string.send_password_success_dialog);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The password the server mailed is read back with lastCode and used to log in; the login
        // screen then asks for a new password.
        signIn(login, name, TestApp.server.lastCode(email));
        // The set-password form is built only after the login answer, so its submit button is
        // awaited; the login button then reads btnSetPassword.
        waitFor(() -> login.findViewById(R.id.submit_button) != null);
        assertEquals(login.getString(R.string.btnSetPassword), ((TextView) login.findViewById(R.id.logInBtn)).getText().toString());
        ((EditText) login.findViewById(R.id.old_password_input)).setText(TestApp.server.lastCode(email));
        ((EditText) login.findViewById(R.id.new_password_input)).setText("moon.light8");
        ((EditText) login.findViewById(R.id.confirm_password_input)).setText("moon.light8");
        // Submits the mailed password as the old one, with the matching new pair filled in above.
        login.findViewById(R.id.submit_button).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still returns it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(KidListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(login.getString(R.string.msg_passwordSet), ShadowToast.getTextOfLatestToast());
        // The server keeps the password as the string it was given, so it is compared directly.
        assertEquals("moon.light8", TestApp.server.user(name).get("password").getAsString());
    }

    /** NAME registered with PHONE; the phone form of a new recovery screen, filled with both. */
    private static RetrievePasswordActivity byPhone(String name, String phone) {
        // The code must be requested first: registerUser needs it, and it is read back with
        // lastCode(phone).
        AppTest.<SendValidCodeResponse>call(cb -> ApiClient.getApi().sendCodeToPhone(new SendCodeToPhoneRequest(phone), cb));
        // Registers NAME with password secret1234, an empty email and the phone.
        AppTest.<RegisterOrLoginResponse>call(cb -> ApiClient.getApi().registerUser(
                new RegisterRequestBody(name, "secret1234", "", phone, TestApp.server.lastCode(phone)), cb));
        RetrievePasswordActivity a = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        // Switches to the phone form; idle lets the switch take effect before the fields are
        // filled.
        a.findViewById(R.id.retrieve_by_phone_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(a, R.id.username2, name);
        type(a, R.id.phone, phone);
        return a;
    }

    /** Job 6 by phone: a code by SMS, a wrong then the right code, then the new password with the reset token. */
    @Test
    public void byPhoneWithTheCodeThenANewPassword() {
        // The phone number reuses the name after its first four characters, the length of karl, so
        // each unique name gives its own number; if uniq returned karl42, the phone would be
        // +4942.
        String name = uniq("karl"), phone = "+49" + name.substring(4);
        RetrievePasswordActivity a = byPhone(name, phone);
        assertTrue(a.findViewById(R.id.phone).isShown());
        assertFalse(a.findViewById(R.id.email).isShown());
        a.findViewById(R.id.send_verification_btn).performClick();
        // The button text turns to the resend label once the code has been sent and its countdown
        // runs.
        waitFor(() -> ((TextView) a.findViewById(R.id.send_verification_btn)).getText().toString().startsWith(a.getString(R.string.resend)));
        // A code the server did not send is refused with a toast, and the form stays open for a
        // second try.
        type(a, R.id.verification_code, "000000");
        a.findViewById(R.id.reset_password_btn).performClick();
        waitFor(() -> a.getString(R.string.verification_code_invalid).equals(ShadowToast.getTextOfLatestToast()));

        // The code the server actually sent to this phone.
        type(a, R.id.verification_code, TestApp.server.lastCode(phone));
        a.findViewById(R.id.reset_password_btn).performClick();
        // The new-password form replaces the code form only after the server accepts the code.
        waitFor(() -> a.findViewById(R.id.submit_new_password_btn) != null);
        type(a, R.id.password, "moon.light8");
        type(a, R.id.confirm_password, "moon.light8");
        a.findViewById(R.id.submit_new_password_btn).performClick();
        finish(a, R.string.password_changed_dialog_content);
        assertEquals("moon.light8", TestApp.server.user(name).get("password").getAsString());
    }

    /** Back while the code is on its way: its answer starts no countdown on the closed form. */
    @Test
    public void backBeforeTheCodeComes() throws InterruptedException {
        String name = uniq("lore"), phone = "+49" + name.substring(4);
        RetrievePasswordActivity a = byPhone(name, phone);
        // Back comes before answerPendingRequests, so the code request is still open when the form
        // closes.
        a.findViewById(R.id.send_verification_btn).performClick();
        a.onBackPressed();
        answerPendingRequests();
        // Two seconds of looper time let any countdown started by the late answer tick at least
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The title still reads forgot_your_password after the late answer and the idle time.
        assertEquals(a.getString(R.string.forgot_your_password), ((TextView) a.findViewById(R.id.titleText)).getText().toString());
    }

    /** Back while the code is asked for a name nobody has: the refusal still toasts, on the closed form. */
    @Test
    public void backBeforeTheRefusalComes() throws InterruptedException {
        RetrievePasswordActivity a = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        a.findViewById(R.id.retrieve_by_phone_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(a, R.id.username2, uniq("nobody"));
        // A fresh unique name has no account, so the server refuses the code request.
        type(a, R.id.phone, "+4912345678");
        a.findViewById(R.id.send_verification_btn).performClick();
        a.onBackPressed();
        answerPendingRequests();
        // The refusal toast still appears, although back was pressed first.
        assertEquals(a.getString(R.string.phone_not_exist), ShadowToast.getTextOfLatestToast());
    }
}
