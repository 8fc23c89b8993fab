/*
 * Lists the user's tracking authorizations and lets the user cancel several at once. The edit
 * button steps through the mode field: from 1 it enters selection mode 2, from 2 it goes back to
 * 1, and in 3 it opens a confirmation dialog. Checkbox changes in the adapter call
 * onSelectionChanged, which moves between 2 and 3 depending on whether anything is selected. Once
 * the dialog is accepted, the selected cids go to the server. On success the rows are removed and
 * the screen returns to mode 1. Tapping a row in browse mode opens AuthorizationsDeviceActivity
 * for that authorization.
 */
package com.cyrero.movetrack.ui.authorizations;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.DeleteAuthorizationsBody;
import com.cyrero.movetrack.httpservice.responseBody.AuthorizationResponse;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.ui.BaseActivity;
import com.cyrero.movetrack.ui.dialog.InfoDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthorizationsActivity extends BaseActivity implements View.OnClickListener, AuthorizationsAdapter.OnSelectionChangeListener,
        AuthorizationsAdapter.OnItemClickListener{

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private AuthorizationsAdapter adapter;
    private TextView titleView;
    private TextView editButton;

    // 1: browsing, 2: selecting, 3: at least one item selected
    public int mode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorizations);
        getWindow().setBackgroundDrawable(null);
        // Views and the adapter must exist before loading starts, because the request callback
        // writes into adapter.
        initViews();
        loadAuthorizations();
    }

    /**
     * Fetches the list for the signed-in user. setItems does not refresh the view, so
     * notifyDataSetChanged follows it. A null body or a failure leaves the list as it was.
     */
    private void loadAuthorizations() {
        final String user = ApiClient.getAuthString();
        ApiClient.getApi().getAuthorizationList(user, new Callback<AuthorizationResponse>() {
            @Override
            public void success(AuthorizationResponse authorizationResponse, Response response) {
                if (authorizationResponse != null) {
                    List<AuthorizationResponse.AuthorizationsItem> authorizations = authorizationResponse.getClients();
                    adapter.setItems(authorizations);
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

        adapter = new AuthorizationsAdapter(this);
        // The activity receives both checkbox changes and row taps from the adapter.
        adapter.setOnCheckedChangeWidgetListener(this);
        adapter.setOnItemClickListener(this);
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
        titleView.setText(R.string.tracking_authorization);
        editButton = toolbar.findViewById(R.id.btn_edit);
        editButton.setText(R.string.authorization_call_off);
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(this);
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
                // Only modes 1 and 2 are passed to the adapter. Mode 3 exists in this activity
                // alone, and the adapter stays in 2 while items are checked.
                if (mode == 1) {
                    mode = 2;
                    editButton.setText(getString(R.string.app_cancel1));
                    adapter.setMode(mode);
                } else if (mode == 2){
                    mode = 1;
                    editButton.setText(getString(R.string.authorization_call_off));
                    adapter.setMode(mode);
                } else if (mode == 3) {
                    // Mode 3 is set only when onSelectionChanged reports a non-empty selection, so
                    // confirmDeletion always has at least one item to name.
                    confirmDeletion();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Joins the selected names, each followed by a separator, then deletes the last character to
     * drop the trailing one. For names A and B the text becomes "A、B".
     */
    private void confirmDeletion() {
        final ArrayList<AuthorizationResponse.AuthorizationsItem> list = adapter.getSelectedItems();
        StringBuffer deviceNames = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            deviceNames.append(list.get(i).getName() + "、");
        }
        deviceNames.deleteCharAt(deviceNames.length() - 1);

        InfoDialog.getInstance(this).showInfo("",
                String.format(getString(R.string.tracking_cancle_warm), deviceNames.toString()), which -> {
            // Only choice 0 sends the deletion. Any other choice closes the dialog and leaves the
            // selection and mode 3 unchanged.
            if (which == 0) {
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    ids.add(list.get(i).getCid());
                }
                deleteAuthorizations(ids);
            }
        });
    }

    private void deleteAuthorizations(List<String> ids) {
        final String user = ApiClient.getAuthString();
        ApiClient.getApi().deleteAuthorization(user, new DeleteAuthorizationsBody(ids), new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                // removeSelected must run before setMode, because setMode clears the selection and
                // removeAll would then remove nothing. removeSelected does not redraw; the
                // adapter's change from mode 2 to 1 does.
                adapter.removeSelected();
                mode = 1;
                adapter.setMode(mode);
                editButton.setText(getString(R.string.authorization_call_off));
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onSelectionChanged(boolean hasItemsSelected) {
        // Runs after every checkbox change. The button shows the confirm text while something is
        // selected and the cancel text otherwise.
        if (hasItemsSelected) {
            mode = 3;
            editButton.setText(getString(R.string.sure));
        } else {
            mode = 2;
            editButton.setText(getString(R.string.app_cancel1));
        }
    }

    @Override
    public void onItemClick(AuthorizationResponse.AuthorizationsItem item) {
        // The adapter calls this only in browse mode and only for rows that are not expired. The
        // item travels as a Serializable extra under the key read by AuthorizationsDeviceActivity.
        Logger.debug("AuthorizationsAdapter", "item:" + item.toString());
        Intent intent = new Intent(this, AuthorizationsDeviceActivity.class);
        intent.putExtra("authorizationsItem", item);
        startActivity(intent);
    }
}
