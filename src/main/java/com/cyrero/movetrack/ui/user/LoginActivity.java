/*
 * The login screen. It decides in onStart whether an account already exists and, if so, moves on.
 * hasAccountLoggedIn finds an account of the app's type in AccountManager, loads its auth token
 * asynchronously and its user id right away into the app singleton, or logs out if the stored
 * login state disagrees. needsPasswordSet then sends the user to the set-password fragment or to
 * the kid list. While the activity is resumed, a local "registrationComplete" broadcast is turned
 * into success or failure events on the app bus. Touch dispatch hides the soft keyboard when a tap
 * lands outside the focused EditText, and a layout listener drives the keyboard shown and hidden
 * hooks.
 */
package com.cyrero.movetrack.ui.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.RegexTextWatcher;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.firebase.FirebaseTokenUploader;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.ChangePasswordRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.sync.UpdateCheckService;
import com.cyrero.movetrack.ui.BaseHandlerActivity;
import com.cyrero.movetrack.ui.kidInfo.KidListActivity;
import com.facebook.appevents.AppEventsLogger;

import java.io.IOException;

import retrofit.client.Response;

public class LoginActivity extends BaseHandlerActivity {
    private final String logTag = LoginActivity.class.getSimpleName();

    private Toolbar toolbar;
    private ImageView backButton;
    private TextView titleView;
    private BroadcastReceiver registrationReceiver;

    /**
     * Static flag that is true only between onResume and onPause.
     */
    public static boolean isForeground = false;

    /**
     * Decides the route in onStart and proceedAfterLogin. A successful password change clears it.
     */
    public boolean needsPasswordSet = false;

    /**
     * Returns true when an account exists and the stored login state agrees. It also has side
     * effects: it starts the token fetch and stores the user id. An account without a matching
     * stored login state triggers unbind and logout and returns false.
     */
    private boolean hasAccountLoggedIn() {
        AccountManager am = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        Account[] accounts = am.getAccountsByType(getString(R.string.account_type));
        if (accounts.length > 0) {
            if (!CommonUtil.isLoggedIn(this)) {
                Logger.info(logTag, "checkIfAccountCreated failed, we can not get valid login status from preference");
                CommonUtil.unbindDeviceAndLogout(this, logTag, false);
                return false;
            }

            // The token arrives later on this callback. The method may already have returned true
            // while the app's access token is still unset.
            AccountManagerCallback<Bundle> getTokenCallback = new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        Bundle bnd = future.getResult();
                        String accessToken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
                        KidsWatchApp.getInstance().setAccessToken(accessToken);
                    } catch (OperationCanceledException e) {
                        Logger.error(logTag, "OperationCanceledException");

                    } catch (IOException e) {
                        Logger.error(logTag, "IOException");

                    } catch (AuthenticatorException e) {
                        Logger.error(logTag, "AuthenticatorException");
                    }
                }
            };

            // Only the first account is used. Passing this activity lets the authenticator start
            // its own prompt, and a null handler means the callback runs on the main thread.
            am.getAuthToken(accounts[0], getString(R.string.auth_token_type), null, LoginActivity.this, getTokenCallback, null);

            String userId = am.getUserData(accounts[0], "user_id");
            KidsWatchApp.getInstance().setUserId(userId);

            return true;
        }

        return false;
    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the task, so back from the kid list cannot return
     * to login.
     */
    private void openKidList() {
        Intent intent = new Intent(LoginActivity.this, KidListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Relabels the login button and shows the toolbar so its back button can pop this fragment.
     * addToBackStack lets back restore the previous content.
     */
    private void showSetPasswordFragment() {
        TextView logInButton = findViewById(R.id.logInBtn);
        logInButton.setText(getString(R.string.btnSetPassword));
        toolbar.setVisibility(View.VISIBLE);

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, in that order.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
                R.anim.slide_out_right,
                R.anim.slide_in_right,
                R.anim.slide_out_left);

        fragmentTransaction.replace(R.id.content_view, new UserSetPasswordFragment(), null);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture is checked, and the event is always passed on to super
        // so normal dispatch continues.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // isOutsideEditText returns false for a null focus, so v is non-null whenever its
            // token is read.
            if (isOutsideEditText(v, event)) {
                IBinder token = v.getWindowToken();
                hideKeyboard(token);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    protected void registerKeyboardListener() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this, activityRootView));
    }

    protected void onKeyboardShown() {
        Logger.debug(logTag, "onKeyBoardShow");
    }

    protected void onKeyboardHidden() {
        Logger.debug(logTag, "onKeyBoardHide");
    }

    /**
     * Treats the keyboard as visible when the visible window frame ends more than 100 dp above the
     * root's bottom. For example, at density 2.0 the margin is 200 px; with a root bottom of 1920
     * and a frame bottom of 1100 the difference is 820, so the result is true.
     */
    final boolean isKeyboardVisible(View rootView) {
        final Rect rootViewVisibleDisplayFrame = new Rect();
        /* To get the visible part from the parent for this view. */
        rootView.getWindowVisibleDisplayFrame(rootViewVisibleDisplayFrame);

        final DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();

        final int heightDiff = rootView.getBottom() - rootViewVisibleDisplayFrame.bottom;

        final int margin = (int) (100 * metrics.density);

        return heightDiff > margin;
    }

    public void initFirebase() {
        FirebaseTokenUploader.uploadSavedToken(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to whichever fragment currently fills content_view, in addition to the
        // activity's own handling.
        Fragment fr = getSupportFragmentManager().findFragmentById(R.id.content_view);
        if (fr != null)
            fr.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        titleView = findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);

        backButton = findViewById(R.id.back_button);
        // Pops the back stack and hides the toolbar completely (GONE), reversing what
        // showSetPasswordFragment showed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                toolbar.setVisibility(View.GONE);
            }
        });

        // INVISIBLE hides the toolbar but keeps its space in the layout at startup.
        toolbar.setVisibility(View.INVISIBLE);

        ContentResolver.setMasterSyncAutomatically(true);

        // Reads the "sentTokenToServer" preference. If it is true, the login check picks a success
        // or failure event. If it is false, the user gets a toast and a failure event is posted.
        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    if (hasAccountLoggedIn()) {
                        Logger.info(logTag, "loginSuccess1111: " + needsPasswordSet);
                        KidsWatchApp.getInstance().getBus().post(new KeyValueHolder(0, "GCM_REGISTRATION_SUCCEED"));

                    } else {
                        KidsWatchApp.getInstance().getBus().post(new KeyValueHolder(0, "GCM_REGISTRATION_FAILURE"));
                    }
                } else {
                    CommonUtil.showShortToast(LoginActivity.this, getString(R.string.message_errorOccursWhenRegisterToGcmServers));
                    KidsWatchApp.getInstance().getBus().post(new KeyValueHolder(0, "GCM_REGISTRATION_FAILURE"));
                }
            }
        };

        //first of all, we should register keyboard listener
        registerKeyboardListener();

        // The update-check service is started on every creation of this activity.
        startService(new Intent(getApplicationContext(), UpdateCheckService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unregistering here, to match the registration in onResume, means broadcasts are received
        // only while the activity is resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        super.onPause();
        isForeground = false;
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        AppEventsLogger.activateApp(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // An existing login skips the form. Unlike openKidList, this path uploads the saved
        // Firebase token and starts the kid list without clearing the task.
        if (hasAccountLoggedIn()) {
            if (needsPasswordSet) {
                showSetPasswordFragment();
            } else {
                //go to KidListActivity
                Intent intent = new Intent(LoginActivity.this, KidListActivity.class);
                initFirebase();
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Chooses the same two routes as onStart, using openKidList for the kid list.
     */
    public void proceedAfterLogin() {
        if (needsPasswordSet) {
            showSetPasswordFragment();
        } else {
            openKidList();
        }

    }

    /**
     * Static and public so the fragment manager can recreate it by itself.
     */
    public static class UserSetPasswordFragment extends Fragment {
        EditText oldPasswordInput;
        EditText newPasswordInput;
        EditText confirmPasswordInput;
        TextView submitButton;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.user_set_password_layout, container, false);
            ((LoginActivity) getActivity()).titleView.setVisibility(View.INVISIBLE);
            // Removes the container's padding so this layout fills content_view.
            container.setPadding(0, 0, 0, 0);

            oldPasswordInput = view.findViewById(R.id.old_password_input);
            // Each field watcher is given the pattern for zero to sixteen letters, digits, dots,
            // underscores or hyphens.
            oldPasswordInput.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9\\.\\_\\-]{0,16}", oldPasswordInput));
            newPasswordInput = view.findViewById(R.id.new_password_input);
            newPasswordInput.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9\\.\\_\\-]{0,16}", newPasswordInput));
            confirmPasswordInput = view.findViewById(R.id.confirm_password_input);
            confirmPasswordInput.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9\\.\\_\\-]{0,16}", confirmPasswordInput));

            submitButton = view.findViewById(R.id.submit_button);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LoginActivity) getActivity()).changePassword(oldPasswordInput.getText().toString(),
                            newPasswordInput.getText().toString(),
                            confirmPasswordInput.getText().toString());
                }
            });

            return view;
        }
    }

    /**
     * The new password must be 8 to 16 of the allowed characters: "abc12345" passes and "abc1234"
     * fails. It must also equal the confirmation. The old password is sent without a local check.
     */
    private void changePassword(String oldPassword, String newPassword, String confirmPassword) {
        if (!newPassword.matches("[a-zA-Z0-9\\.\\_\\-]{8,16}")) {
            CommonUtil.showShortToast(this, getString(R.string.err_password));
            return;
        }

        if (!newPassword.equals(confirmPassword)) {
            CommonUtil.showShortToast(this, getString(R.string.hint_samePassword));
            return;
        }

        // Uses the access token that the auth-token callback stored in the app singleton.
        ChangePasswordRequestBody body = new ChangePasswordRequestBody(oldPassword,
                newPassword,
                KidsWatchApp.getInstance().getAccessToken());
        ApiClient.getApi().changePassword(body, new BaseCallback<BaseResponse>(this, UserSetPasswordFragment.class.getSimpleName()) {
            @Override
            public void onDataReceived(BaseResponse baseResponse) {
                CommonUtil.showShortToast(LoginActivity.this, getString(R.string.msg_passwordSet));
                // Clears the flag before leaving, so openKidList and later onStart calls no longer
                // route to set-password.
                needsPasswordSet = false;
                openKidList();
            }

            @Override
            public void handleErrorCode(int code, Response httpResponse) {
                super.handleErrorCode(code, httpResponse);
            }

            @Override
            public void onFinished() {
                CommonUtil.showShortToast(LoginActivity.this, getString(R.string.msg_wrongOldPassword));
            }
        });
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window rectangle. Edge pixels count as outside. For example, a field at (40, 300) sized 600
     * by 100 treats (100, 350) as inside and (100, 400) as outside.
     */
    private boolean isOutsideEditText(View view, final MotionEvent event) {
        if ((view != null) && (view instanceof EditText)) {
            int location[] = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + view.getHeight(), right = left + view.getWidth();
            if ((event.getX() > left && event.getX() < right) && (event.getY() > top && event.getY() < bottom)) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    private void hideKeyboard(IBinder token) {
        Logger.debug("RegisterActivity", "hideKeyboard token=" + token);
        // A null token is skipped. HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with
        // SHOW_FORCED.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
