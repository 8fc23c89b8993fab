/*
 * Asks the user to confirm authorizing one device under one authorization, then sends the change
 * to the server. The device and the authorization come from the starting intent, and the screen
 * shows the device's nickname and IMEI with a formatted tip. Every exit goes through
 * finishWithResult with RESULT_OK and a result extra. That extra is 1 only after the server
 * accepts the change, and -1 for the no button, the back button, the back key or a server failure.
 */
package com.cyrero.movetrack.ui.authorizations;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.ChangeDeviceStateBody;
import com.cyrero.movetrack.httpservice.responseBody.AuthorizationDeviceResponse;
import com.cyrero.movetrack.httpservice.responseBody.AuthorizationResponse;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.ui.BaseActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthorizationsConfirmActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The starting intent, kept so finishWithResult can return it as the result data.
     */
    private Intent intent;
    private AuthorizationDeviceResponse.AuthorizationsDevice device;
    private AuthorizationResponse.AuthorizationsItem authItem;
    private Toolbar toolbar;
    private TextView tipView;
    private TextView nicknameView;
    private TextView imeiView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorizations_confirm);
        getWindow().setBackgroundDrawable(null);
        intent = getIntent();
        // Both extras are needed by initContent, and their keys must match those put by
        // AuthorizationsDeviceActivity.onSwitchChanged.
        device = (AuthorizationDeviceResponse.AuthorizationsDevice) intent.getSerializableExtra("AuthorizationsDevice");
        authItem = (AuthorizationResponse.AuthorizationsItem) intent.getSerializableExtra("AuthorizationsItem");
        initAll();
    }

    private void initContent() {
        nicknameView = findViewById(R.id.tv_name);
        imeiView =  findViewById(R.id.tv_imei);
        // device and authItem must be non-null here; both come from the extras read in onCreate.
        nicknameView.setText(device.getNickname());
        imeiView.setText("IMEI:" + device.getDevice_id());

        tipView = findViewById(R.id.tv_tip);
        // Yes and no share onClick, which tells them apart by view id.
        findViewById(R.id.check_yes).setOnClickListener(this::onClick);
        findViewById(R.id.check_no).setOnClickListener(this::onClick);

        // The arguments fill the placeholders of tracking_confirm by number. The item name is
        // passed three times because the text uses it at three positions.
        String tip = String.format(getResources().getString(R.string.tracking_confirm),
                "Acme", "Locator", authItem.getName(), authItem.getName(), authItem.getName(), "Locator");
        tipView.setText(tip);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.findViewById(R.id.title).setVisibility(View.GONE);
        toolbar.findViewById(R.id.btn_edit).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void initAll() {
        initToolbar();
        initContent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.check_no:
                finishWithResult(-1);
                break;
            case R.id.check_yes:
                // Always asks to authorize. Turning a device off is sent by
                // AuthorizationsDeviceActivity directly, without this screen.
                changeDeviceState(authItem.getCid(), device.getDevice_id(), true);
                break;
        }
    }

    public void changeDeviceState(String email, String deviceId, boolean authorized) {
        final String user = ApiClient.getAuthString();
        ApiClient.getApi().changeAuthorizationDeviceState(user, email, deviceId,new ChangeDeviceStateBody(authorized), new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                // The screen finishes only after the server answers, so the caller updates its
                // switch once the outcome is known.
                finishWithResult(1);
            }

            @Override
            public void failure(RetrofitError error) {
                finishWithResult(-1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithResult(-1);
    }

    /**
     * Adds the result to the starting intent, so the returned data still carries the device and
     * authorization extras. The caller reads only the result key and treats a missing value as -1.
     */
    public void finishWithResult(int result) {
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);
        finish();
    }
}
