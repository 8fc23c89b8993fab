/*
 * Shows the devices under one authorization passed in by AuthorizationsActivity, and lets the user
 * either switch each device's authorization or delete devices. The item's access_type picks the
 * mode. A value of 2 gives mode 3: checkbox rows and a confirm button enabled only while something
 * is selected. Any other value gives mode 1: a switch per row and a hidden edit button. Turning a
 * switch on opens AuthorizationsConfirmActivity and waits for its result, while turning it off
 * calls the server directly. Both paths end in updateDeviceAuthorized, which writes the final flag
 * into the device at the stored position and redraws that row.
 */
package com.cyrero.movetrack.ui.authorizations;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.ChangeDeviceStateBody;
import com.cyrero.movetrack.httpservice.requestBody.DeleteAuthorizationsDeviceBody;
import com.cyrero.movetrack.httpservice.responseBody.AuthorizationDeviceResponse;
import com.cyrero.movetrack.httpservice.responseBody.AuthorizationResponse;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.ui.BaseActivity;
import com.cyrero.movetrack.ui.dialog.InfoDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthorizationsDeviceActivity extends BaseActivity implements View.OnClickListener,
        AuthorizationDevicesAdapter.OnSelectionChangeListener, AuthorizationDevicesAdapter.OnSwitchChangeListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private AuthorizationDevicesAdapter adapter;
    private TextView titleView;
    private TextView editButton;
    private AuthorizationResponse.AuthorizationsItem item;

    /**
     * Only 1 and 3 are ever assigned here. The adapter treats every value other than 1 as checkbox
     * mode.
     */
    public int mode = 1;
    // position of the device whose authorization switch was toggled last
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorizations_device);
        getWindow().setBackgroundDrawable(null);

        item = (AuthorizationResponse.AuthorizationsItem) getIntent().getSerializableExtra("authorizationsItem");
        // mode must be set before initViews, because initToolbar and the adapter constructor both
        // read it.
        mode = item.getAccess_type() == 2 ? 3 : 1;

        initViews();
        loadDevices();
    }

    private void loadDevices() {
        final String user = ApiClient.getAuthString();
        // Requests the devices for this authorization's cid. The adapter starts empty, so a null
        // body or a failure leaves an empty list.
        ApiClient.getApi().getAuthorizationDevice(user, item.getCid(), new Callback<AuthorizationDeviceResponse>() {
            @Override
            public void success(AuthorizationDeviceResponse response, Response response2) {
                if (response != null) {
                    List<AuthorizationDeviceResponse.AuthorizationsDevice> devices = response.getDevices();
                    adapter.setDevices(devices);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new AuthorizationDevicesAdapter(this, mode);
        adapter.setOnCheckedChangeWidgetListener(this);
        adapter.setOnSwitchChangeWidgetListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        titleView = toolbar.findViewById(R.id.title);
        titleView.setText(item.getName());
        editButton = toolbar.findViewById(R.id.btn_edit);
        // Made visible here, then hidden again below for mode 1, so it shows only in selection
        // mode.
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(this);

        if (mode == 1) {
            editButton.setText(R.string.authorization_call_off);
            editButton.setVisibility(View.GONE);
            editButton.setEnabled(true);
        } else {
            editButton.setText(getString(R.string.sure));
            // Starts disabled because nothing is selected yet; onSelectionChanged enables it.
            editButton.setEnabled(false);
        }

        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void initViews() {
        initToolbar();
        initRecyclerView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_edit:
                // The button is clickable only while enabled, and onSelectionChanged enables it
                // only for a non-empty selection. So confirmDeletion has at least one nickname to
                // join.
                confirmDeletion();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with request code 1 is handled; 1 matches startActivityForResult in
        // onSwitchChanged. AuthorizationsConfirmActivity returns RESULT_OK for every outcome and
        // puts the real answer in the result extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                int result = data.getIntExtra("result", -1);
                // The confirm screen sends 1 after a server success and -1 otherwise. So 1 keeps
                // the switch on, while -1 or a missing extra turns it back off.
                updateDeviceAuthorized(result != -1);
            }
        }
    }

    private void confirmDeletion() {
        final ArrayList<AuthorizationDeviceResponse.AuthorizationsDevice> list = adapter.getSelectedDevices();
        StringBuffer deviceNames = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            deviceNames.append(list.get(i).getNickname() + "、");
        }
        // Removes the trailing separator. For nicknames A and B the text becomes "A、B".
        deviceNames.deleteCharAt(deviceNames.length() - 1);

        InfoDialog.getInstance(this).showInfo("",
                String.format(getString(R.string.authorization_cancel_warm), deviceNames.toString()), which -> {
                    // Only choice 0 sends the deletion. The request carries device ids; the
                    // nicknames were only for the message.
                    if (which == 0) {
                        List<String> ids = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            ids.add(list.get(i).getDevice_id());
                        }
                        deleteDevices(item.getCid(), ids);
                    }
                });
    }

    @Override
    public void onSelectionChanged(boolean hasItemsSelected) {
        editButton.setEnabled(hasItemsSelected);
    }

    @Override
    public void onSwitchChanged(AuthorizationDeviceResponse.AuthorizationsDevice device, boolean isChecked, int position) {
        // Stored for updateDeviceAuthorized, which runs later from onActivityResult or from a
        // server callback.
        this.position = position;
        if (isChecked) {
            Intent intent = new Intent(this, AuthorizationsConfirmActivity.class);
            intent.putExtra("AuthorizationsDevice", device);
            intent.putExtra("AuthorizationsItem", item);
            startActivityForResult(intent, 1);
        } else {
            // Turning a switch off needs no confirmation screen and goes straight to the server.
            changeDeviceState(item.getCid(), device.getDevice_id() ,false);
        }
    }

    /**
     * Sets the flag on the adapter's own device object and rebinds just that row. The bind
     * detaches the switch listener before setChecked, so moving the switch here fires no new
     * toggle.
     */
    private void updateDeviceAuthorized(boolean authorized) {
        final AuthorizationDeviceResponse.AuthorizationsDevice device = adapter.getDevices().get(position);
        device.setAuthorized(authorized);
        adapter.notifyItemChanged(position);
    }

    public void changeDeviceState(String email, String deviceId, boolean authorized) {
        final String user = ApiClient.getAuthString();
        ApiClient.getApi().changeAuthorizationDeviceState(user, email, deviceId,new ChangeDeviceStateBody(authorized), new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                // Success confirms the switch is off. Failure puts it back on, since it was on
                // before the user turned it off.
                updateDeviceAuthorized(false);
            }

            @Override
            public void failure(RetrofitError error) {
                updateDeviceAuthorized(true);
            }
        });
    }

    /**
     * email receives the authorization's cid from confirmDeletion.
     */
    public void deleteDevices(String email, List<String> deviceIds) {
        final String user = ApiClient.getAuthString();
        ApiClient.getApi().deleteAuthorizationDevice(user, email,new DeleteAuthorizationsDeviceBody(deviceIds), new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                // removeSelected redraws the rows itself but never calls onSelectionChanged, so
                // the button must be disabled here directly.
                adapter.removeSelected();
                // The selection is now empty, so there is nothing to confirm.
                editButton.setEnabled(false);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
