/*
 * Robolectric tests of the login screen against TestApp.server: signing in and its checks, the
 * saved-username popup, the password and server toggles, and logging out from the kid list. signIn
 * only types and clicks; callers then wait, either with rejects, which waits for the sign-in
 * button to be enabled and compares the latest toast, or with next, which takes the next started
 * screen off the application's queue. The app's AccountManager account and the history rows in the
 * content provider are the shared state the tests read back.
 */
package com.cyrero.movetrack.ui.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.database.Cursor;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.dataservice.InfoProviderContract;
import com.cyrero.movetrack.firebase.FirebaseTokenUploader;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.SetUserLanguageRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.ui.kidInfo.KidListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {
    /**
     * Screens are started through the application, so its shadow records every start these tests
     * look for.
     */
    private final KidsWatchApp app = (KidsWatchApp) RuntimeEnvironment.getApplication();

    /**
     * Public and static so other tests can sign in the same way; it does not wait for the answer.
     */
    public static void signIn(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_screen_signin).performClick();
    }

    /** The class name of the next screen started. */
    private String next() {
        // Takes the start off the queue, so each call returns the next screen in order; the logout
        // test's loop relies on that.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signing in shows MESSAGE; the form is usable again once the answer is in. */
    private void rejects(LoginActivity login, String name, String password, int message) {
        signIn(login, name, password);
        waitFor(login.findViewById(R.id.login_screen_signin)::isEnabled);
        assertEquals(app.getString(message), toast());
    }

    /** Job 1: the typed account logs in, is kept on the phone and the kid list opens. */
    @Test
    public void logInKeepsTheSessionAndOpensTheKidList() {
        // The sign-in below uses "secret1234", so that must be the password register gives the
        // account.
        String name = uniq("anna"), id = register(name).getUserId();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, name, "secret1234");

        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Only peeked, so the start is still queued for the next line, which builds the kid list
        // from it and prints its description.
        assertEquals(KidListActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        System.out.println(describe(Robolectric.buildActivity(KidListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()));
        assertTrue(login.isFinishing());
        AccountManager am = AccountManager.get(app);
        // The account of the app's type carries the name, the user id and the app's access token
        // as user data.
        Account account = am.getAccountsByType(app.getString(R.string.account_type))[0];
        assertEquals(name, account.name);
        assertEquals(id, am.getUserData(account, "user_id"));
        // The phone's account must hold the same token the app now uses.
        assertEquals(KidsWatchApp.getInstance().getAccessToken(), am.getUserData(account, "auth_token"));
        assertTrue(CommonUtil.isLoggedIn(app));
        assertEquals(1, historyRows(name));
    }

    /** Job 1's checks, in the code's order, then the server's 6 (wrong password) and 5 (disabled). */
    @Test
    public void loginChecksTheFormThenTheServer() {
        String name = uniq("bert");
        register(name);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks run in this order: empty name, a name with a space, empty password, a
        // seven-character password that is too short, then the server's answers.
        rejects(login, "", "secret1234", R.string.internal_err_USERNAME_EMPTY);
        rejects(login, "bert 1", "secret1234", R.string.login_err_USERNAME_INVALID);
        rejects(login, name, "", R.string.internal_err_PASSWORD_EMPTY);
        rejects(login, name, "secret1", R.string.register_err_PASSWORD_LENGTH_LESS);
        // A wrong password gets the same message as an invalid name.
        rejects(login, name, "secret9999", R.string.login_err_USERNAME_INVALID);
        // The flag is set on the server's stored user, so the right password now meets the
        // disabled check.
        TestApp.server.user(name).addProperty("disabled", true);
        rejects(login, name, "secret1234", R.string.login_account_disabled);
        // After all six rejections the progress overlay is hidden, no screen was started and no
        // session exists.
        assertEquals(View.GONE, login.findViewById(R.id.progress_layout).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(CommonUtil.isLoggedIn(app));
    }

    /** Job 3: the popup lists the saved names; a tap fills the field, delete removes the row. */
    @Test
    public void usernameHistoryFillsAndDeletes() {
        // Eight saved sessions make eight history rows, user0 to user7; logout with false ends the
        // session yet keeps all eight rows, as the count of 8 shows.
        for (int i = 0; i < 8; i++) {
            CommonUtil.saveLoginSession(app, "user" + i, "id" + i, "t" + i, null);
        }
        CommonUtil.logout(app, false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.accsetbutton).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.listView);
        // Scrolled down by a row, the row coming in is the one made for the row going out.
        int exactly = View.MeasureSpec.EXACTLY;
        // At 100 pixels high the list holds only a few rows, so scrolling recycles row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, exactly), View.MeasureSpec.makeMeasureSpec(100, exactly));
        list.layout(0, 0, 400, 100);
        assertEquals(8, list.getCount());
        // Scrolling one row's height plus a pixel takes the first row fully out of view; the last
        // child is then the row just brought in, and its adapter position names the user deleted.
        list.scrollListBy(list.getChildAt(0).getHeight() + 1);
        View row = list.getChildAt(list.getChildCount() - 1);
        int deleted = list.getPositionForView(row);
        row.findViewById(R.id.deleteUsernameButton).performClick();
        // Only that user's row is removed from the provider, and the list shrinks from 8 to 7.
        assertEquals(0, historyRows("user" + deleted));
        assertEquals(1, historyRows("user0"));
        assertEquals(7, list.getCount());

        // Laying out again rebinds the rows after the deletion.
        list.layout(0, 0, 400, 100);
        row = list.getChildAt(list.getChildCount() - 1);
        int position = list.getPositionForView(row);
        row.findViewById(R.id.username).performClick();
        assertFalse(popup.isShowing());
        // Rows past the deleted one moved up by one, so position p shows user p+1 when p is not
        // below the deleted position; e.g. with user3 deleted, tapping position 3 fills in
        // "user4".
        assertEquals("user" + (position < deleted ? position : position + 1),
                ((EditText) login.findViewById(R.id.login_username)).getText().toString());
    }

    private int historyRows(String name) {
        // Counts the provider's user rows with this exact name; the cursor is closed before the
        // count is returned.
        Cursor history = app.getContentResolver().query(InfoProviderContract.UserColumns.CONTENT_URI, null,
                "user.user_name = ? ", new String[]{name}, null);
        int n = history.getCount();
        history.close();
        return n;
    }

    /** Job 4: show/hide password, clear the name, and the hidden 10-tap server switch. */
    @Test
    public void passwordToggleClearAndServerSwitch() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.login_username), password = login.findViewById(R.id.login_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Two separate buttons do the toggling: one shows the password in plain text, the other
        // hides it again.
        login.findViewById(R.id.login_not_visiblepassword).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.login_visiblepassword).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        name.setText("someone");
        login.findViewById(R.id.clearButton).performClick();
        assertEquals("", name.getText().toString());

        // Kept to check that ten more taps restore the same URL.
        String official = ApiClient.currentUrl;
        View server = login.findViewById(R.id.login_screen_server);
        // Ten taps switch to the test server URL, with the notice shown both as a toast and in the
        // name field; another ten switch back.
        for (int i = 0; i < 10; i++) server.performClick();
        assertTrue(CommonUtil.isTestServer(app));
        assertEquals(app.getString(R.string.api_test_server), ApiClient.currentUrl);
        assertEquals("Now is in test environment!", toast());
        assertEquals("Now is in test environment!", name.getText().toString());
        for (int i = 0; i < 10; i++) server.performClick();
        assertFalse(CommonUtil.isTestServer(app));
        assertEquals(official, ApiClient.currentUrl);
    }

    /** Job 7: log out from the kid list: the push id and the session end on the server, the account goes. */
    @Test
    public void logOutFromTheKidList() {
        String name = uniq("fynn");
        // The token is kept to call the server with it after logout.
        String id = logIn(name), token = KidsWatchApp.getInstance().getAccessToken();
        FirebaseTokenUploader.uploadToken(app, "push-" + name);
        AccountManager am = AccountManager.get(app);
        // The token upload runs in the background; waiting for device_token on the account makes
        // sure there is a push id for logout to clear.
        waitFor(() -> am.getUserData(am.getAccountsByType(app.getString(R.string.account_type))[0], "device_token") != null);
        CommonUtil.setFirstRun(app, false);
        KidListActivity list = Robolectric.buildActivity(KidListActivity.class).setup().get();
        // This click ends the session, as the checks below show.
        list.findViewById(R.id.refresh_button).performClick();
        // Each next() call takes one start off the queue, so screens started before the login
        // screen are skipped in order.
        while (!LoginActivity.class.getName().equals(next())) { }
        assertEquals("", TestApp.server.user(name).get("device_id").getAsString());
        assertEquals(0, am.getAccountsByType(app.getString(R.string.account_type)).length);
        assertFalse(CommonUtil.isLoggedIn(app));
        // The old session's token and id are put back on the client for one call; error 5 proves
        // the server ended the session, and the token is emptied again so later tests don't send
        // it.
        ApiClient.setToken(token);
        ApiClient.setUid(id);
        BaseResponse answer = call(cb -> ApiClient.getApi().setUserLanguage(new SetUserLanguageRequestBody("en", null), cb));
        ApiClient.setToken("");
        assertEquals(5, answer.getErrorId());
    }
}
