/*
 * Two-step registration: step 1 is the RegisterActivityFragment from the layout, which takes a
 * username and password. Step 2 is a LinkAccountInputFragment, swapped in on a back-stacked
 * transaction, for an email or phone number with its code. currentStep drives the title, the back
 * and next buttons and the two step indicators; it moves forward through showLinkAccountStep and
 * back through onBackPressed. Bus CodeEvents, received only while resumed, choose the account
 * type, advance the step or open the privacy policy. A successful registration saves the session
 * and finishes with RESULT_OK, which LoginFragment handles for request 1.
 */
package com.cyrero.movetrack.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.MediaUtils;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.RegisterRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.RegisterOrLoginResponse;
import com.cyrero.movetrack.ui.BaseHandlerActivity;
import com.cyrero.movetrack.ui.dialog.LoadingDialog;
import com.cyrero.movetrack.ui.settings.PrivacyPolicyActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import retrofit.client.Response;

public class RegisterActivity extends BaseHandlerActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView titleView;
    private TextView nextButton;
    private TextView backButton;

    private RegisterActivityFragment registerFragment;
    private LinkAccountInputFragment linkAccountFragment;

    /**
     * Index 0 is step 1 and index 1 is step 2; a third indicator in the layout is hidden in
     * onCreate.
     */
    private ArrayList<ImageView> stepIndicators = new ArrayList<>(2);

    /**
     * Either 1 or 2; onNextClicked, onBackPressed and updateStepIndicators all branch on it.
     */
    private int currentStep = 1;
    /**
     * 0 links an email and 1 a phone number. Only CodeEvent codes 0 and 1 change it, and
     * submitRegistration fills the matching pair of fields.
     */
    private int accountType = 0;


    /**
     * When false, onBackPressed returns at once, so neither the back key nor the back button
     * leaves the step.
     */
    private boolean backEnabled = true;

    /**
     * True only when the focused view is an EditText and the touch falls outside the rectangle it
     * occupies in the window. The bounds are strict, so a touch exactly on an edge counts as
     * outside. E.g. a 600 × 120 field at (40, 300) spans x 40–640 and y 300–420, so a touch at
     * (100, 500) is outside.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int scrcoords[] = new int[]{0, 0};
            v.getLocationInWindow(scrcoords);
            float x = scrcoords[0];
            float y = scrcoords[1];
            float bottom = y + v.getHeight();
            float right = x + v.getWidth();

            boolean fitX = ev.getX() > x && ev.getX() < right;
            boolean fitY = ev.getY() > y && ev.getY() < bottom;
            if (fitX == false || fitY == false) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves forward only from step 1; for any other step it returns before committing. The link
     * step shows the input of accountType: email (0, the default) or phone (1).
     */
    private void showLinkAccountStep() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The last two animations play when the back stack pops this step.
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.exit_from_right, R.anim.enter_from_left);

        switch (currentStep) {
            case 1:
                // One instance is reused on each forward move, and its account type is set again
                // each time.
                if (linkAccountFragment == null) {
                    linkAccountFragment = new LinkAccountInputFragment();
                }
                linkAccountFragment.setAccountType(accountType);
                ft.replace(R.id.register_activity_fragment, linkAccountFragment);
                // Set before updateStepIndicators so that indicator 2 is the highlighted one.
                currentStep = 2;
                if (accountType == 0) {
                    titleView.setText(getString(R.string.register_input_email_address));
                } else if (accountType == 1) {
                    titleView.setText(getString(R.string.register_input_phone_number));
                }
                backButton.setText(R.string.back);
                backButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                nextButton.setText(R.string.register_btn_submit);
                break;
            default:
                return;
        }
        updateStepIndicators();
        // Back-stacking lets super.onBackPressed restore the step-1 fragment.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Step 1 advances only when the registration fragment's submit returns true. Step 2 validates
     * and submits, then calls showLinkAccountStep, which finds currentStep at 2 and returns
     * without change, so the screen stays on step 2 while the request runs.
     */
    public void onNextClicked() {
        if (currentStep == 1) {
            boolean success = registerFragment.submit();
            if (!success) {
                return;
            }
        } else if (currentStep == 2) {
            if (!linkAccountFragment.validateInput()) {
                return;
            }
            submitRegistration();
        }
        showLinkAccountStep();
    }

    /**
     * Covers both the on-screen back button and onBackPressed.
     */
    public void setBackEnabled(boolean enabled) {
        backButton.setEnabled(enabled);
        backEnabled = enabled;
    }

    /**
     * Looks the button up when the field is still null, so a call made before onCreate assigns it
     * still works; the step-1 fragment is inflated inside setContentView.
     */
    public void setNextEnabled(boolean enabled) {
        if (nextButton == null) {
            nextButton = findViewById(R.id.register_nextbutton);
        }
        nextButton.setEnabled(enabled);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View v = getCurrentFocus();
                if (isTouchOutsideEditText(v, ev)) {
                    hideKeyboard(v.getWindowToken());
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (!backEnabled) return;
        super.onBackPressed();
        switch (currentStep) {
            case 1:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case 2:
                currentStep = 1;
                titleView.setText(R.string.register_activity_title);
                backButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                backButton.setText(R.string.cancel);
                nextButton.setText(R.string.next);
                break;
        }
        updateStepIndicators();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_nextbutton:
                onNextClicked();
                break;
            case R.id.register_backbutton:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        toolbar = findViewById(R.id.register_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        titleView = findViewById(R.id.register_title);
        titleView.setText(R.string.register_activity_title);

        stepIndicators.add((ImageView) findViewById(R.id.register_step1));
        stepIndicators.add((ImageView) findViewById(R.id.register_step2));
        findViewById(R.id.register_indicator_3).setVisibility(View.GONE);
        updateStepIndicators();

        backButton = findViewById(R.id.register_backbutton);
        backButton.setText(R.string.cancel);
        backButton.setOnClickListener(this);

        nextButton = findViewById(R.id.register_nextbutton);
        nextButton.setOnClickListener(this);

        LinearLayout layout = findViewById(R.id.register_activity_frame);
        // Step 1 is the fragment declared in the layout, so it is found by id rather than created
        // here.
        registerFragment = (RegisterActivityFragment) getSupportFragmentManager().findFragmentById(R.id.registeractivityfragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Bus registration spans only onResume to onPause, so CodeEvents posted while paused are not
     * delivered here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        KidsWatchApp.getInstance().getBus().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KidsWatchApp.getInstance().getBus().register(this);
    }

    @Subscribe
    public void receiveEvent(CodeEvent event) {
        switch (event.code) {
            case 0:
                accountType = 0;
                showLinkAccountStep();
                break;
            case 1:
                accountType = 1;
                showLinkAccountStep();
                break;
            case 2:
                showLinkAccountStep();
                break;
            case 3:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
        }
    }

    /**
     * Shows a loading dialog, then builds the body from the step-1 username and password. It adds
     * either the email and its code (type 0) or the phone and its code (type 1), sending "" for
     * the other pair; e.g. type 1 gives (username, password, "", phone, phoneCode). Success saves
     * a session with a null login type, shows a toast and finishes with RESULT_OK, so
     * LoginFragment then sets up Firebase.
     */
    public void submitRegistration() {
        Logger.d("RegisterActivity", "Register user");

        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        final String username = registerFragment.getUsername();
        String password = registerFragment.getPassword();
        String eMail = linkAccountFragment.getEmail();
        String eMailCode = linkAccountFragment.getEmailCode();
        String phoneNumber = linkAccountFragment.getPhone();
        String phoneNumberCode = linkAccountFragment.getPhoneCode();
        RegisterRequestBody body;
        if(accountType == 0) {
            Logger.info("mInputType", "phoneNumber null ");
            body = new RegisterRequestBody(username, password, eMail, "", eMailCode);
        } else {
            Logger.info("mInputType", "eMail null ");
            body = new RegisterRequestBody(username, password, "", phoneNumber, phoneNumberCode);
        }
        ApiClient.getApi().registerUser(body,
                new BaseCallback<RegisterOrLoginResponse>(this, RegisterActivity.class.getSimpleName()) {
                    @Override
                    public void onDataReceived(RegisterOrLoginResponse response) {
                        CommonUtil.saveLoginSession(RegisterActivity.this,
                                username,
                                response.getUserId(),
                                response.getAccess_token(),
                                null);
                        CommonUtil.showShortToast(RegisterActivity.this, RegisterActivity.this.getString(R.string.register_done));
                        dialog.hide();
                        RegisterActivity.this.setResult(RESULT_OK);
                        RegisterActivity.this.finish();
                    }

                    @Override
                    public void handleErrorCode(int errorCode, Response response) {
                        dialog.hide();
                        if (errorCode == 4
                        && lastResponse.getErrorField().equals("vcode")) {
                            CommonUtil.showShortToast(RegisterActivity.this, RegisterActivity.this.getString(R.string.register_incorrect_vcode));
                        }
                        else if (errorCode == 7
                                && lastResponse.getErrorField().equals("email")) {
                            CommonUtil.showShortToast(RegisterActivity.this, RegisterActivity.this.getString(R.string.register_email_exists));
                        }
                        else if (errorCode == 7
                                && lastResponse.getErrorField().equals("phone")) {
                            CommonUtil.showShortToast(RegisterActivity.this, RegisterActivity.this.getString(R.string.register_phone_exists));
                        }
                        else if (errorCode == 7
                                && lastResponse.getErrorField().equals("username")) {
                            CommonUtil.showShortToast(RegisterActivity.this, RegisterActivity.this.getString(R.string.register_user_exists));
                        }
                        else {
                            super.handleErrorCode(errorCode, response);
                        }
                    }

                    @Override
                    public void onFinished() {
                        dialog.hide();
                    }
                });
    }

    /**
     * Paints a size-15 circle in the app color for the current step and in gray for the other.
     * E.g. on step 2, index 1 is colored and index 0 is gray.
     */
    public void updateStepIndicators() {


        for (int i = 0; i < stepIndicators.size(); i++) {
            if (i == currentStep - 1) {
                stepIndicators.get(i).setImageBitmap(MediaUtils.createColorCircleBitmap(ContextCompat.getColor(this, R.color.kidswatch_color), 15));
            }
            else {
                stepIndicators.get(i).setImageBitmap(MediaUtils.createColorCircleBitmap(ContextCompat.getColor(this, R.color.indicator_gray_color), 15));
            }
        }

    }
    /**
     * A null token skips the call. HIDE_NOT_ALWAYS leaves open a keyboard that was shown with
     * SHOW_FORCED.
     */
    private void hideKeyboard(IBinder token) {
        Logger.info("RegisterActivity", "hideKeyboard token=" + token);
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
