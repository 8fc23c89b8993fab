/*
 * Hosts two update panes declared in the layout, one for the watch and one for this app, switched
 * by a radio group. Without a login only the app pane and its button remain, and setup stops
 * before the radio listener is attached. With a login the app pane starts hidden. Each radio
 * choice then shows one pane, hides the other and passes the matching visibility hint to both
 * fragments. A StartDownload extra is forwarded to the watch pane.
 */
package com.cyrero.movetrack.ui.update;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.ui.BaseHandlerActivity;

public class UpdateActivity extends BaseHandlerActivity {

    private Toolbar toolbar;
    private ImageView backButton;
    private AppUpdateFragment appUpdateFragment;
    private UpdateActivityFragment updateActivityFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        toolbar = findViewById(R.id.system_update_toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        backButton = findViewById(R.id.sw_update_back_button);
        backButton.setOnClickListener(view -> onBackPressed());

        appUpdateFragment = (AppUpdateFragment) getSupportFragmentManager().findFragmentById(R.id.app_update_fragment);
        updateActivityFragment = (UpdateActivityFragment) getSupportFragmentManager().findFragmentById(R.id.watch_update_fragment);

        RadioGroup radioGroup = findViewById(R.id.update_state_rb);


        // Without a login, the watch pane and its button are hidden and the app button is checked.
        // This happens before any listener exists, so no pane switch runs.
        if (!CommonUtil.ensureLoggedIn(getBaseContext())) {
            updateActivityFragment.getView().setVisibility(View.GONE);
            RadioButton watchUpdateButton = findViewById (R.id.update_watch_rb);
            RadioButton appUpdateButton = findViewById (R.id.update_app_rb);

            if (watchUpdateButton != null) {
                watchUpdateButton.setVisibility(View.GONE);
            }
            if (appUpdateButton != null) {
                appUpdateButton.getLayoutParams();
                appUpdateButton.setChecked(true);
            }

            return;
        }

        appUpdateFragment.getView().setVisibility(View.GONE);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.update_watch_rb:
                        updateActivityFragment.getView().setVisibility(View.VISIBLE);
                        appUpdateFragment.getView().setVisibility(View.GONE);
                        updateActivityFragment.setUserVisibleHint(true);
                        appUpdateFragment.setUserVisibleHint(false);
                        break;
                    case R.id.update_app_rb:
                        updateActivityFragment.getView().setVisibility(View.GONE);
                        appUpdateFragment.getView().setVisibility(View.VISIBLE);
                        updateActivityFragment.setUserVisibleHint(false);
                        // A true hint starts a store check unless one has already started.
                        // showUpdateDialog then shows any update that was found while the pane was
                        // hidden.
                        appUpdateFragment.setUserVisibleHint(true);
                        appUpdateFragment.showUpdateDialog();
                        break;
                }
            }
        });

        // Only the watch pane is told of the StartDownload extra, and only with a login, because
        // the branch without a login returns earlier.
        boolean startDownloadUpdate = getIntent().getBooleanExtra("StartDownload", false);
        if (startDownloadUpdate) {
            updateActivityFragment.setUpgradeRequested(true);
        }
    }
}
