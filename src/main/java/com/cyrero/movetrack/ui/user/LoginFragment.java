/*
 * Login screen: the username and password are read and checked locally, and the login is sent once
 * the server domain for that name is resolved. LoginRequest and LoginResponseCallback carry the
 * request and report back through handleLoginResponse. That method may first build an
 * account-expiry dialog before onLoginSuccess stores the session and hands control to
 * LoginActivity. Registration goes through a data-privacy screen (request 104) and then
 * RegisterActivity (request 1). While a request is pending, the login and register buttons are
 * disabled and a progress layer is shown; the response callback and onLoginSuccess re-enable them.
 * Ten taps on two views toggle the server environment or the SIM check, and a username-history
 * popup is filled from the user content provider.
 */
package com.cyrero.movetrack.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movetrack.ActivityTracker;
import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.RegexTextWatcher;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.dataservice.InfoProviderContract;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.LanguageUtils;
import com.cyrero.movetrack.httpservice.responseBody.RegisterOrLoginResponse;
import com.cyrero.movetrack.ui.BaseFragment;
import com.example.commondataprivacy.dataPrivacy.DataPrivacyActivity;
import com.example.commondataprivacy.deleteAccount.DeleteAccountDialog;
import com.example.commondataprivacy.network.UnregisterRequest;
import com.facebook.CallbackManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class LoginFragment extends BaseFragment implements View.OnClickListener{
    private EditText usernameInput, passwordInput;
    private View changeServerButton, simCheckButton;
    Button loginButton, registerButton;
    RelativeLayout progressLayout;
    private ImageButton showPasswordButton, hidePasswordButton;
    private ImageButton clearUsernameButton, accountHistoryButton;
    /**
     * Built on the first tap of the history button that finds stored usernames, then reused. It
     * stays null while the provider returns a null cursor or no rows, so each such tap queries
     * again.
     */
    private UsernameHistoryPopup accountHistoryPopup;
    /**
     * Saved with the login session; the Facebook callback manager receives activity results only
     * when this equals "facebook".
     */
    private String loginType="";
    private CallbackManager facebookCallbackManager;

    /**
     * Counts taps on the SIM-check view. On the tenth tap the count restarts at zero and the flag
     * stored by CommonUtil is flipped. A toast then reads "skip SIM Check" when the flag is now
     * on, or " SIM Check" when it is off. The count lives in this fragment instance, so it starts
     * over with a new fragment.
     */
    private void handleSimCheckTap() {
        simCheckTapCount++;
        Logger.d("skipde--", String.valueOf(simCheckTapCount));
        if (simCheckTapCount >= 10) {
            simCheckTapCount = 0;
            CommonUtil.toggleDeCheck(activity);
            String msg = (CommonUtil.isDeCheckEnabled(activity))?"skip":"";
            msg += " SIM Check";
            Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request 1 is RegisterActivity, and its RESULT_OK follows a registration that already saved a
     * session, so only Firebase is set up and the method returns. Request 104 is the data-privacy
     * screen. Any other result, including request 104, is also forwarded to the Facebook callback
     * manager when loginType is "facebook".
     */
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        if (reqCode == 1 && resCode == Activity.RESULT_OK) {
            ((LoginActivity) activity).initFirebase();
            return;
        }
        if (reqCode==104) {
            handleDataPrivacyResult(resCode);
        }
        if (loginType.equals("facebook")) {
            facebookCallbackManager.onActivityResult(reqCode, resCode, data);
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_screen_server:
                handleServerTap();
                break;
            case R.id.login_screen_signin:
                attemptLogin(null, null, null);
                break;
            case R.id.login_screen_register:
                // Opens the data-privacy screen under request 104 and passes it the codes 101, 102
                // and 103; handleDataPrivacyResult acts on 101 and 102.
                DataPrivacyActivity.start(this, 104,
                        101, 102, 103);
                break;
            case R.id.login_screen_retrieve:
                startActivity(new Intent(activity, RetrievePasswordActivity.class));
                break;
            // Both toggles swap which eye button is visible and keep a password input type.
            // setTypeface and setSelection follow setInputType so the font stays the default and
            // the cursor sits after the last character.
            case R.id.login_not_visiblepassword:
                hidePasswordButton.setVisibility(View.VISIBLE);
                showPasswordButton.setVisibility(View.GONE);
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setTypeface(Typeface.DEFAULT);
                passwordInput.setSelection(passwordInput.getText().length());
                break;
            case R.id.login_visiblepassword:
                hidePasswordButton.setVisibility(View.GONE);
                showPasswordButton.setVisibility(View.VISIBLE);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setTypeface(Typeface.DEFAULT);
                passwordInput.setSelection(passwordInput.getText().length());
                break;
            case R.id.sim_checkskip:
                handleSimCheckTap();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Registers with the app event bus here and unregisters in onDestroy, so KeyValueHolder events
     * reach receiveEvent for the fragment's lifetime.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_login, container, false);
        changeServerButton = mainView.findViewById(R.id.login_screen_server);
        changeServerButton.setOnClickListener(this);
        simCheckButton = mainView.findViewById(R.id.sim_checkskip);
        simCheckButton.setOnClickListener(this);

        registerButton = mainView.findViewById(R.id.login_screen_register);

        registerButton.setOnClickListener(this);

        loginButton = mainView.findViewById(R.id.login_screen_signin);
        loginButton.setOnClickListener(this);

        usernameInput = mainView.findViewById(R.id.login_username);
        passwordInput = mainView.findViewById(R.id.login_password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        // The watcher gets a pattern of letters, digits, dot, underscore and hyphen, up to 16
        // characters.
        passwordInput.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9\\.\\_\\-]{0,16}", passwordInput));
        TextView retrievePasswordView = mainView.findViewById(R.id.login_screen_retrieve);
        retrievePasswordView.setOnClickListener(this);
        hidePasswordButton = mainView.findViewById(R.id.login_visiblepassword);
        showPasswordButton = mainView.findViewById(R.id.login_not_visiblepassword);
        hidePasswordButton.setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);
        progressLayout = mainView.findViewById(R.id.progress_layout);

        KidsWatchApp.getInstance().getBus().register(this);

        clearUsernameButton = mainView.findViewById(R.id.clearButton);
        clearUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameInput.setText("");
            }
        });
        accountHistoryButton = mainView.findViewById(R.id.accsetbutton);
        accountHistoryButton.setOnClickListener(v->{
            if (accountHistoryPopup!=null) {
                if (accountHistoryPopup.isPopupShowing()) {
                    accountHistoryPopup.dismissPopup();
                } else accountHistoryPopup.showPopup();

            } else {
                Uri uri = InfoProviderContract.UserColumns.CONTENT_URI;
                String[] projection = new String[] { "user_name" };

                // Reads only the user_name column of every row in the user provider.
                Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null,null);
                if (cursor!=null) {
                    if (cursor.getCount()>0) {
                        ArrayList<String> usernames= new ArrayList<>();
                        cursor.moveToFirst();
                        do {
                            String name = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
                            usernames.add(name);
                        } while (cursor.moveToNext());

                        // The popup spans the input plus both buttons beside it, e.g. 600 + 48 +
                        // 48 = 696 px.
                        int popupWidth = usernameInput.getWidth()+clearUsernameButton.getWidth()+accountHistoryButton.getWidth();
                        accountHistoryPopup = new UsernameHistoryPopup(activity, usernameInput, popupWidth);
                        accountHistoryPopup.setUsernames(usernames);
                        accountHistoryPopup.showPopup();

                    }

                    // Closed whether or not any rows were read.
                    cursor.close();
                }
            }
        });
        registerKeyboardListener();

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KidsWatchApp.getInstance().getBus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The expiry dialog was built on this view's context, so it is dismissed together with the
        // view.
        if (deleteAccountDialog!=null) deleteAccountDialog.dismissDialog();
    }

    /**
     * Any KeyValueHolder event hides the progress layer; the event's contents are not read.
     */
    @Subscribe
    public void receiveEvent(KeyValueHolder event) {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Reports the soft keyboard as shown when the root view's bottom lies more than 100 dp below
     * the visible frame's bottom. E.g. at density 2.0 the threshold is 200 px, so a 600 px gap
     * counts as shown and a 50 px gap does not.
     */
    final boolean isKeyboardShown(View rootView) {
        final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 100;

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        /** heightDiff = rootView height - status bar height (r.top) - visible frame height (r.bottom - r.top) */
        int heightDiff = rootView.getBottom() - r.bottom;
        /* Threshold size: dp to pixels, multiply with display density */
        boolean isKeyboardShown = heightDiff > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * dm.density;

        return isKeyboardShown;
    }

    ///////////////////////////////////////////////////////////////////////////
    // private methods
    ///////////////////////////////////////////////////////////////////////////
    private void handleServerTap() {
        // Ten taps on the server view flip between the test and official servers, and the count
        // restarts at zero. ApiClient.initApi runs right after the toggle so later calls use the
        // new environment. The result is shown both as a toast and in the username field.
        serverTapCount++;
        Logger.d("changeServer", String.valueOf(serverTapCount));
        if (serverTapCount >= 10) {
            serverTapCount = 0;
            CommonUtil.toggleTestServer(activity);
            ApiClient.initApi();
            String env = (CommonUtil.isTestServer(activity))?"test":"official";
            String envMessage = "Now is in " + env + " environment!";
            Toast.makeText(activity.getApplicationContext(), envMessage, Toast.LENGTH_LONG).show();
            usernameInput.setText(envMessage);
        }
    }

    /**
     * Result 101 from the data-privacy screen opens registration under request 1, and 102 closes
     * every tracked activity; any other code does nothing.
     */
    private void handleDataPrivacyResult(int resCode) {
        if (resCode==101) {
            startActivityForResult(new Intent(activity, RegisterActivity.class), 1);
        } else if (resCode==102) {
            ActivityTracker.getInstance().finishAllActivities();
        }
    }
    /**
     * Built only for accounts with a nonzero expiry time; kept so onDestroyView can dismiss it.
     */
    private DeleteAccountDialog deleteAccountDialog;

    private int serverTapCount = 0, simCheckTapCount = 0;
    /**
     * Stores the session with the typed username, the returned user id and token, and loginType.
     * The reset-password flag is set on LoginActivity before proceedAfterLogin runs. The buttons
     * are re-enabled here as well, and LanguageUtils.syncUserLanguage runs last.
     */
    private void onLoginSuccess(String username, RegisterOrLoginResponse response) {
        CommonUtil.saveLoginSession(activity, username, response.getUserId(), response.getAccess_token(), loginType);
        ((LoginActivity) activity).needsPasswordSet = response.getResetPassword();
        ((LoginActivity) activity).proceedAfterLogin();

        ((LoginActivity) activity).initFirebase();
        loginButton.setEnabled(true);
        registerButton.setEnabled(true);

        LanguageUtils.syncUserLanguage();
        Logger.d("rtoken", "getAccessToken respone token received");
    }

    /**
     * After each global layout pass, a LoginKeyboardCheck is posted with a 100 ms delay so the
     * layout can settle. With no activity attached, no listener is added.
     */
    protected void registerKeyboardListener() {
        if (activity == null) {
            return;
        }
        final View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        // A new delayed check is posted on every layout pass, so a burst of layouts queues several
        // checks.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> contentView.postDelayed(new LoginKeyboardCheck(this, contentView), 100));
    }

    /**
     * Scrolls the content up so the login button's bottom stays above the keyboard.
     */
    protected void onKeyboardShow() {
        Logger.info("LoginFragment", "onKeyBoardShow");
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        scrollForKeyboard(rootView, loginButton, false);
    }

    /**
     * Form logins pass a null fb_id and read both fields; a non-null fb_id uses the given username
     * and password instead. Checks run in order and stop at the first failure with a toast: empty
     * name, a name that is neither an email nor up to 16 letters, digits, dots, underscores or
     * hyphens, empty password, and password under 8 characters. E.g. "kid_01" with "pass123" fails
     * only the last check (7 characters).
     */
    private void attemptLogin(final String username, final String password, @Nullable final String fb_id) {
        String strUsername, strPassword;
        if (fb_id == null) {
            strUsername = usernameInput.getText().toString();
            strPassword = passwordInput.getText().toString();
        } else {
            strUsername = username;
            strPassword = password;
        }

        if (strUsername.length() <= 0) {
            String msg = getContext().getResources().getString(R.string.internal_err_USERNAME_EMPTY);
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            return;
        }
        if (!strUsername.matches("^\\w[\\w\\.\\-_]*\\w@\\w[\\w\\.\\-_]*\\w\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")
                &&!strUsername.matches("[a-zA-Z0-9\\.\\_\\-]{0,16}")) {
            CommonUtil.showShortToast(getContext(), getContext().getString(R.string.login_err_USERNAME_INVALID));
            return;
        }
        if (strPassword.length() <= 0) {
            String msg = getContext().getResources().getString(R.string.internal_err_PASSWORD_EMPTY);
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            return;
        } else if (strPassword.length() < 8) {
            Toast.makeText(getContext(),
                    getContext().getResources().getString(R.string.register_err_PASSWORD_LENGTH_LESS),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // The buttons stay disabled and the progress layer shown until LoginResponseCallback or
        // onLoginSuccess restores them. The login itself is sent from LoginRequest.onDomainReady,
        // the callback handed to initDomain.
        loginButton.setEnabled(false);
        registerButton.setEnabled(false);
        progressLayout.setVisibility(View.VISIBLE);
        ApiClient.initDomain(strUsername, new LoginRequest(this, strUsername, strPassword, fb_id));
    }

    /**
     * A null response does nothing here. A nonzero account expiry time builds a
     * DeleteAccountDialog with the token and user id: continuing completes the login as usual, and
     * cancelling closes every tracked activity. A zero expiry logs in at once.
     */
    final void handleLoginResponse(String username, RegisterOrLoginResponse response) {
        if (response != null) {
            if(response.getAccount_expired_time()!=0) {
                UnregisterRequest unregisterRequest = new UnregisterRequest();
                unregisterRequest.setAccessToken(response.getAccess_token());
                deleteAccountDialog = new DeleteAccountDialog(getContext(),
                        ApiClient.networkEnv,
                        1,
                        response.getAccess_token(),
                        response.getUserId(),
                        unregisterRequest,
                        new DeleteAccountDialog.Callback() {
                            @Override
                            public void onContinue() {
                                onLoginSuccess(username, response);
                            }

                            @Override
                            public void cancel() {
                                ActivityTracker.getInstance().finishAllActivities();
                            }
                        });
            } else {
                onLoginSuccess(username, response);
            }
        }
    }

    /**
     * With reset set, the content scrolls back to the origin. Otherwise the scroll is how far the
     * button's bottom, plus 5 dp, lies below the visible frame. E.g. a button at y 1500 with
     * height 120, a frame bottom of 1400 and 5 dp = 10 px give 230 px. A result of exactly 0
     * leaves the scroll as it is.
     */
    private void scrollForKeyboard(final View contentView, final View loginButton, boolean reset) {
        if (reset) {
            contentView.scrollTo(0, 0);
        }
        else {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            int[] location = new int[2];
            loginButton.getLocationInWindow(location);
            int srollHeight = location[1] + loginButton.getHeight() - r.bottom + CommonUtil.dpToPx(activity, 5);
            Logger.info("LoginFragment", "srollHeight=" + srollHeight);
            if (srollHeight != 0) {
                contentView.scrollTo(0, srollHeight);
            }
        }
    }

    /**
     * Undoes the keyboard scroll by returning the content to its origin.
     */
    protected void onKeyboardHide() {
        Logger.info("LoginFragment", "onKeyBoardHide");
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        scrollForKeyboard(rootView, loginButton, true);
    }


}
