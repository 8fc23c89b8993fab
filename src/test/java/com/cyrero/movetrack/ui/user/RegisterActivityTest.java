/*
 * Robolectric tests of the two-step registration screen against TestApp.server. Step one takes
 * name, password, confirmation and the agreement, each field checked when focus leaves it; step
 * two asks the server for a code by email or phone and sends it back, after which the screen
 * finishes with RESULT_OK and the account is on the phone. The helpers type, fillStep1, next and
 * fillStep2 must run in that order, since each step's buttons are enabled only once the previous
 * step's checks pass. The tests also cover starting from the login screen, a resent code and the
 * rejections.
 */
package com.cyrero.movetrack.ui.user;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.ui.kidInfo.KidListActivity;
import com.example.commondataprivacy.dataPrivacy.DataPrivacyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTest {

    /**
     * Focus is moved before the text is set, so taking focus from the previous field runs that
     * field's check.
     */
    private static void type(Activity a, int field, String text) {
        EditText edit = a.findViewById(field);
        edit.requestFocus();
        edit.setText(text);
    }

    /** Step 1 as a user fills it; leaving a field runs its check. */
    private static void fillStep1(RegisterActivity r, String name, String password) {
        type(r, R.id.usernameEdit, name);
        type(r, R.id.passwordEdit, password);
        // The name check's answer comes from the server, so this waits for either icon before the
        // confirmation is typed.
        waitFor(() -> r.findViewById(R.id.usernameOkIcon).isShown() || r.findViewById(R.id.usernameErrorIcon).isShown());
        type(r, R.id.confirmEdit, password);
        ((CheckBox) r.findViewById(R.id.agreeCheck)).setChecked(true);
    }

    /** Step 2: the code the server mails to EMAIL is asked for; CODE (or the mailed one) is entered. */
    private static void fillStep2(RegisterActivity r, String email, String code) {
        type(r, R.id.email_input, email);
        assertTrue(r.findViewById(R.id.get_email_verify_button).isEnabled());
        r.findViewById(R.id.get_email_verify_button).performClick();
        // Asking for a code shows a dialog, closed here before the code is entered; a null code
        // means the server's last code for that address.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        type(r, R.id.email_verify_input, code == null ? TestApp.server.lastCode(email) : code);
        assertTrue(r.findViewById(R.id.next_button).isEnabled());
        r.findViewById(R.id.next_button).performClick();
    }

    /** Next on step 1, enabled once the fields are good. */
    private static void next(RegisterActivity r) {
        assertTrue(r.findViewById(R.id.register_nextbutton).isEnabled());
        r.findViewById(R.id.register_nextbutton).performClick();
        // Idling runs the posted switch to step two before the caller checks the title.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 5: agreement, name and password, the mailed code, then the logged-in kid list. */
    @Test
    public void registerFromTheLoginScreen() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // Register first opens the privacy screen; the login screen is paused and stopped, as if
        // covered, and result 101 from it makes the login screen start registration with the
        // intent built here.
        login.findViewById(R.id.login_screen_register).performClick();
        Intent consent = shadowOf(login).getNextStartedActivity();
        assertEquals(DataPrivacyActivity.class.getName(), consent.getComponent().getClassName());
        controller.pause().stop();
        shadowOf(login).receiveResult(consent, 101, null);
        Intent register = shadowOf(login).getNextStartedActivity();
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();

        String name = uniq("gina"), email = name + "@mail.example";
        fillStep1(r, name, "sun.flower7");
        assertTrue(r.findViewById(R.id.usernameOkIcon).isShown());
        next(r);
        assertEquals(r.getString(R.string.register_input_email_address), ((TextView) r.findViewById(R.id.register_title)).getText());
        fillStep2(r, email, null);
        // Finishing with RESULT_OK follows the done toast, an email stored on the server user and
        // an account on the phone.
        waitFor(r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        assertEquals(r.getString(R.string.register_done), ShadowToast.getTextOfLatestToast());
        assertEquals(email, TestApp.server.user(name).get("email").getAsString());
        assertEquals(name, AccountManager.get(r).getAccountsByType(r.getString(R.string.account_type))[0].name);

        // Handing the OK result back and restarting the login screen moves it on to the kid list.
        shadowOf(login).receiveResult(register, Activity.RESULT_OK, null);
        controller.restart().resume();
        assertEquals(KidListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 5 by phone, as the link chooser's phone option asks: the texted code, then the account has the phone. */
    @Test
    public void registerWithAPhone() {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The phone number takes the name past its first four characters.
        String name = uniq("olga"), phone = "+49" + name.substring(4);
        fillStep1(r, name, "sun.flower7");
        // Posting CodeEvent(1) on the app's bus switches the screen straight to the phone step,
        // with no Next press.
        KidsWatchApp.getInstance().getBus().post(new CodeEvent(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(r.getString(R.string.register_input_phone_number), ((TextView) r.findViewById(R.id.register_title)).getText());
        type(r, R.id.phone_input, phone);
        r.findViewById(R.id.get_phone_verify_button).performClick();
        // The code exists on the server only once the request was answered, so the sent toast is
        // awaited before it is read.
        waitFor(() -> r.getString(R.string.hint_verificationSend).equals(ShadowToast.getTextOfLatestToast()));
        type(r, R.id.phone_verify_input, TestApp.server.lastCode(phone));
        assertTrue(r.findViewById(R.id.next_button).isEnabled());
        r.findViewById(R.id.next_button).performClick();
        waitFor(r::isFinishing);
        assertEquals(phone, TestApp.server.user(name).get("phone").getAsString());
    }

    /** A code sent again to an edited address: the first countdown stops, the second alone runs out. */
    @Test
    public void aSecondEmailCodeRestartsTheCountdown() {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String name = uniq("pia");
        fillStep1(r, name, "sun.flower7");
        next(r);
        View send = r.findViewById(R.id.get_email_verify_button);
        for (String email : new String[]{name + "@mail.example", name + "@post.example"}) {
            // The dialog shown before this send is kept, so the wait can tell when the new one
            // appears.
            Dialog shown = ShadowDialog.getLatestDialog();
            type(r, R.id.email_input, email);
            send.performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != shown);
            ShadowDialog.getLatestDialog().dismiss();
            // The second send comes 10 seconds after the first; the checks below then fall 85
            // seconds after the second send and 95 after the first, when both send and back are
            // still disabled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
        assertFalse(send.isEnabled());
        assertFalse(r.findViewById(R.id.register_backbutton).isEnabled());
    }

    /** The checks: a taken name, weak passwords, the agreement, a wrong code. */
    @Test
    public void registerRejectsBadInput() {
        String taken = uniq("hans");
        register(taken);
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View next = r.findViewById(R.id.register_nextbutton);
        TextView status = r.findViewById(R.id.usernameStatus), passwordStatus = r.findViewById(R.id.passwordStatus);
        // A status drawn in this colour marks a rejected password.
        int red = ContextCompat.getColor(r, R.color.red);

        // A taken name shows the error icon and the taken-account text, and Next stays disabled.
        fillStep1(r, taken, "sun.flower7");
        assertTrue(r.findViewById(R.id.usernameErrorIcon).isShown());
        assertEquals(r.getString(R.string.an_account_is_already_registered), status.getText().toString());
        assertFalse(next.isEnabled());

        // A repeated pattern and a run of letters in falling order are both weak, and each turns
        // the password status red.
        for (String weak : new String[]{"abcabcabc", "hgfedcba"}) {
            type(r, R.id.passwordEdit, weak);
            type(r, R.id.confirmEdit, weak);
            assertEquals(red, passwordStatus.getCurrentTextColor());
        }

        // The same screen is reused with a free name; Next with the agreement unchecked only shows
        // the disagree toast.
        String name = uniq("ines");
        fillStep1(r, name, "sun.flower7");
        ((CheckBox) r.findViewById(R.id.agreeCheck)).setChecked(false);
        next.performClick();
        assertEquals(r.getString(R.string.register_disagree_alert), ShadowToast.getTextOfLatestToast());
        ((CheckBox) r.findViewById(R.id.agreeCheck)).setChecked(true);
        next(r);
        // A wrong code gets the incorrect-code toast, the screen stays open and no user is created
        // on the server.
        fillStep2(r, name + "@mail.example", "000000");
        waitFor(() -> r.getString(R.string.register_incorrect_vcode).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(r.isFinishing());
        assertNull(TestApp.server.user(name));
    }
}
