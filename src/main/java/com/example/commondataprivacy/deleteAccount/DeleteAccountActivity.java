/*
 * Runs a five-step account deletion wizard in one fragment container, driven by a step counter and
 * a shared next button handled in deleteAccountClick. Step 2 sends the entered email and password
 * to verifyUser; a successful reply stores a session id and shows the code-entry fragment. Step 3
 * checks the code locally, step 4 shows a confirmation page, and the next tap sends an unregister
 * request built from the stored token, code, email and session id. A successful unregister
 * finishes with the caller's confirm code. Session parameters come from intent extras written by
 * start. The code fragment calls back through onResend to repeat the verify request.
 */
package com.example.commondataprivacy.deleteAccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.commondataprivacy.R;
import com.example.commondataprivacy.network.ApiClient;
import com.example.commondataprivacy.network.CommonResponse;
import com.example.commondataprivacy.network.ResponseCallback;
import com.example.commondataprivacy.network.UnregisterRequest;
import com.example.commondataprivacy.network.VerifyRequest;
import com.example.commondataprivacy.network.VerifyResponse;

import retrofit2.Response;

public class DeleteAccountActivity extends AppCompatActivity implements DeleteAccountFragment3.OnResendListener {

    /**
     * Runs from 1 to 5. Steps 1 and 4 advance here directly, step 3 is set by showVerifyStep, and
     * step 4 by showConfirmStep.
     */
    private int step = 1;
    private TextView nextButton;
    private DeleteAccountFragment2 accountFragment;
    private DeleteAccountFragment3 verifyFragment;
    private DeleteAccountFragment4 confirmFragment;
    private DeleteAccountFragment5 doneFragment;
    /**
     * Captured at step 2 and sent again with the unregister request at step 5.
     */
    private String email;
    private String password;
    private AlertDialog loadingDialog;
    /**
     * Captured when leaving step 3 and reused by submitVerifyCode at step 5.
     */
    private String verifyCode;
    /**
     * Session id returned by a successful verify call; the unregister request must carry it.
     */
    private String sid;
    private String url;
    private String accessToken;
    private String userId;
    private int clientId;
    private String thirdUserId;
    private boolean thirdLogin;
    /**
     * Result code set when the account is deleted. It defaults to 0 if the extra is missing.
     */
    private int confirmCode;
    private String userName;

    private void showFirstStep() {
        showFragment(new DeleteAccountFragment1());
    }

    /**
     * Passes third_login on so the fragment can hide the password field for accounts without a
     * password.
     */
    private void showSecondStep() {
        accountFragment = new DeleteAccountFragment2();
        Bundle bundle = new Bundle();
        bundle.putBoolean("third_login", thirdLogin);
        accountFragment.setArguments(bundle);
        showFragment(accountFragment);
        nextButton.setText(getResources().getString(R.string.delete_account_next));
    }

    /**
     * The code is read only while the verify fragment is visible; otherwise the earlier value is
     * kept.
     */
    private void showConfirmStep() {
        if (verifyFragment != null && verifyFragment.isVisible()) {
            verifyCode = verifyFragment.getVerificationCode();
        }

        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(this, getResources().getString(R.string.valid_code_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // Codes shorter than 6 characters are rejected, while longer ones pass: "12345" stops here
        // and "1234567" goes on.
        if(verifyCode.length()<6){
            Toast.makeText(this, getResources().getString(R.string.delete_account_vcode_error), Toast.LENGTH_SHORT).show();
            return;
        }
        step = 4;

        confirmFragment = new DeleteAccountFragment4();
        showFragment(confirmFragment);
        nextButton.setText(getResources().getString(R.string.delete_account_next));
    }

    /**
     * The caller has already moved step to 5, so the next tap submits the unregister. The done
     * fragment is shown only if the confirm page is on screen, while the button label changes
     * either way.
     */
    private void showDoneStep() {
        if (confirmFragment != null && confirmFragment.isVisible()) {
            doneFragment = new DeleteAccountFragment5();
            showFragment(doneFragment);
        }
        nextButton.setText(getResources().getString(R.string.delete_account_Done));
    }

    private void finishWithResult() {
        setResult(confirmCode);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        initViews();
    }

    /**
     * showFirstStep does not use nextButton, which is bound after it. Later steps set the button's
     * text and rely on it being bound by then.
     */
    private void initViews() {
        readIntentExtras();
        setupToolbar();
        startFlow();
        nextButton = findViewById(R.id.next_tv);
        TextView cancleTv = findViewById(R.id.cancle_tv);
    }

    private void startFlow() {
        showFirstStep();
    }


    private void readIntentExtras() {
        // The string extras are null when absent, and client_id and confirm_code default to 0.
        Intent intent = getIntent();
        userName = intent.getStringExtra("user_name");
        thirdLogin = intent.getBooleanExtra("third_login", false);
        userId = intent.getStringExtra("userId");
        url = intent.getStringExtra("url");
        accessToken = intent.getStringExtra("access_token");
        thirdUserId = intent.getStringExtra("thirdUserId");
        clientId = intent.getIntExtra("client_id", 0);
        confirmCode = intent.getIntExtra("confirm_code", 0);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.delete_account_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ImageView backImg = findViewById(R.id.toolbar_back_button);
        // finish() without setResult returns RESULT_CANCELED to the caller.
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void deleteAccountClick(View view) {
        // Steps 2, 3 and 5 do not increment here. Step 2 advances from the verify callback, which
        // sets step to 3, step 3 once the code passes its checks, and step 5 ends the activity.
        switch (step) {
            case 1:
                step++;
                showSecondStep();
                break;
            case 2:
                submitAccountRequest();
                break;
            case 3:
                showConfirmStep();
                break;
            case 4:
                // The counter is incremented before the done page is shown, so the following tap
                // reaches case 5 and submits the deletion.
                step++;
                showDoneStep();
                break;
            case 5:
                submitVerifyCode();
                break;
        }
    }

    private void submitVerifyCode() {
        showLoading();
            UnregisterRequest unregisterRequest = new UnregisterRequest();
            unregisterRequest.setAccessToken(accessToken);
            unregisterRequest.setVerifyCode(verifyCode);
            // Action "confirm" combines the token, the code from step 3, and the email and sid
            // from step 2.
            unregisterRequest.setAction("confirm");
            unregisterRequest.setEmail(email);
            unregisterRequest.setSid(sid);
            ApiClient.unregisterUser(url, clientId, accessToken, userId, unregisterRequest, new ResponseCallback<CommonResponse>() {

                @Override
                public void handleResponse(Response<CommonResponse> response) {
                    hideLoading();
                    // Retrofit gives a null body for non-2xx replies, so a 500 from the server
                    // lands in the branch below. A body with a non-zero code shows the network error.
                    if (response != null && response.body() != null) {
                        if (response.body().getCode() == 0) {
                            finishWithResult();
                        } else {
                            Toast.makeText(DeleteAccountActivity.this, R.string.delete_account_net_error, Toast.LENGTH_SHORT).show();
                        }
                    } else if(response.code()==500){
                        Toast.makeText(DeleteAccountActivity.this, R.string.delete_account_vcode_error, Toast.LENGTH_SHORT).show();
                        // A rejected code goes back to the code-entry step. Passing false means
                        // the new fragment starts without a countdown.
                        showVerifyStep(false);
                    }else {
                        Toast.makeText(DeleteAccountActivity.this, R.string.delete_account_net_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void handleError(Throwable t) {
                    hideLoading();
                    Toast.makeText(DeleteAccountActivity.this, R.string.delete_account_net_error, Toast.LENGTH_SHORT).show();
                }
            });
    }

    private void hideLoading() {
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
        // Clearing the field makes the next showLoading build a fresh dialog.
        loadingDialog = null;
    }

    private void submitAccountRequest() {
        // Fields are refreshed only while the account fragment is visible; a resend from step 3
        // reuses the stored email and password.
        if (accountFragment != null && accountFragment.isVisible()) {
            email = accountFragment.getAccount();
            password = accountFragment.getPassword();
        }
        // Third-party logins skip the password check, since their form hides that field.
        if (!thirdLogin && TextUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(R.string.password_is_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, getResources().getString(R.string.email_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if(!email.matches("^\\w[\\w\\.\\-_]*\\w@\\w[\\w\\.\\-_]*\\w\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")){
            Toast.makeText(this, getResources().getString(R.string.delete_account_email_error), Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading();
        VerifyRequest verifyRequest = new VerifyRequest();
        verifyRequest.setAccessToken(accessToken);
        verifyRequest.setEmail(email);
        verifyRequest.setPassword(password);
        verifyRequest.setUserName(userName);
        verifyRequest.setThirdUserId(thirdUserId);
        ApiClient.verifyUser(url, clientId, accessToken, userId, verifyRequest, new ResponseCallback<VerifyResponse>() {
            @Override
            public void handleResponse(Response<VerifyResponse> response) {
                hideLoading();
                if (response != null && response.body() != null) {
                    VerifyResponse verifyResponse = response.body();
                    if (verifyResponse.getCode() == 0) {
                        sid = verifyResponse.getSid();
                        showVerifyStep(true);
                    } else {
                        Toast.makeText(DeleteAccountActivity.this, R.string.delete_account_net_error, Toast.LENGTH_SHORT).show();
                    }
                } else if(response.code()==500){
                    if (thirdLogin) {
                        Toast.makeText(DeleteAccountActivity.this, R.string.delete_account_email_error, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(DeleteAccountActivity.this, R.string.delete_account_pw_error_email_error, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(DeleteAccountActivity.this, R.string.delete_account_net_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(Throwable t) {
                hideLoading();
                Toast.makeText(DeleteAccountActivity.this, R.string.delete_account_net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On a resend the verify fragment is already visible, so only its countdown restarts and step
     * stays 3. Otherwise a new fragment is shown, and is_recount decides whether it starts
     * counting at once.
     */
    private void showVerifyStep(boolean is_recount) {
        if (verifyFragment != null && verifyFragment.isVisible()) {
            verifyFragment.startResendTimer();
        } else {
            step = 3;
            verifyFragment = new DeleteAccountFragment3();
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_recount", is_recount);
            verifyFragment.setArguments(bundle);
            showFragment(verifyFragment);
            nextButton.setText(getResources().getString(R.string.delete_account_ok));
        }
    }

    private void showLoading() {
        // The dialog is reused until hideLoading clears it, and it cannot be dismissed by touch or
        // back. Its custom view is set after show().
        if(loadingDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.loading_rl, null);
            ImageView loadIv = view.findViewById(R.id.loading_iv);
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.load_animation);
            loadIv.startAnimation(operatingAnim);
            loadingDialog = new AlertDialog.Builder(this, R.style.loading_dialog).create();
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            loadingDialog.setContentView(view);
        }else {
            loadingDialog.show();
        }
    }


    public void deleteAccountCancel(View view) {
        finish();
    }

    /**
     * Each step replaces the previous fragment without adding to the back stack, so system back
     * leaves the activity instead of returning to the previous step.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.delete_account_fl, fragment, null);
        fragmentTransaction.commit();
    }

    /**
     * The request_code extra is written as well, but this activity never reads it.
     */
    public static void start(Fragment fragment, String url, String userName, String accessToken, String userId, int clientId, String thirdUserId, boolean thirdLogin, int requestCode, int confirmCode) {
        Intent intent = new Intent(fragment.getContext(), DeleteAccountActivity.class);
        intent.putExtra("user_name", userName);
        intent.putExtra("third_login", thirdLogin);
        intent.putExtra("url", url);
        intent.putExtra("access_token", accessToken);
        intent.putExtra("userId", userId);
        intent.putExtra("thirdUserId", thirdUserId);
        intent.putExtra("client_id", clientId);
        intent.putExtra("request_code", requestCode);
        intent.putExtra("confirm_code", confirmCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Repeats the verify request with the stored email and password; on success showVerifyStep
     * finds the verify fragment visible and restarts its countdown.
     */
    @Override
    public void onResend() {
        submitAccountRequest();
    }
}
