/*
 * Hosts the watch power settings: onCreate sets up the toolbar and starts loading the current
 * kid's watch config, and a fragment is shown only after the config arrives. The fragment type
 * depends on the loaded config, and the toolbar save button calls that fragment's saveConfig. The
 * low-power flags from the launching intent are passed on to SavePowerFragment2 as arguments.
 */
package com.cyrero.movetrack.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.requestBody.WatchConfigInfo.WatchConfig;
import com.cyrero.movetrack.ui.BaseActivity;

import java.util.Locale;

public class WatchSettingsActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView titleText;
    private ImageView backButton;

    private String settingFragment;
    private TextView saveButton;

    Fragment currentFragment;

    @Override
    public void onBackPressed() {
        // Both the system back key and the toolbar back button finish the activity, after any
        // shared-element return transition, instead of popping the fragment back stack.
        super.supportFinishAfterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showFragment, which the load callback reaches, uses saveButton, and saveButton is only
        // assigned at the end of onCreate.
        initDataService();
        // Compared in showFragment with the settings string; MenuAdapter passes exactly that
        // string.
        settingFragment = getIntent().getStringExtra("Setting Fragment");
        setContentView(R.layout.activity_watch_setttings);
        toolbar = findViewById(R.id.toolbar);
        // hide menu overflow
        toolbar.hideOverflowMenu();
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
        }
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(v -> {
            onBackPressed();
        });
        titleText = findViewById(R.id.title);
        saveButton = findViewById(R.id.save_button);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_map, menu);
        // The shared map menu is reused here with its search item hidden.
        menu.findItem(R.id.action_search).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        titleText.setText(getString(R.string.settings));
        Locale locale = Locale.getDefault();
        // For languages other than English, the title is placed between the back and save buttons
        // with a 10 px left margin.
        if (!locale.getLanguage().equals("en")) {
            RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParam.leftMargin = 10;
            titleParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            titleParam.addRule(RelativeLayout.RIGHT_OF, R.id.back);
            titleParam.addRule(RelativeLayout.LEFT_OF, R.id.save_button);
            titleText.setLayoutParams(titleParam);
        }
    }

    public void initDataService() {
        //load data when loaded show fragment
        WatchConfigManager.getInstance().loadWatchConfig(KidDataManager.getInstance().getCurrentKidId(), this, WatchSettingsActivity.class.getSimpleName(), new WatchConfigManager.WatchConfigListener() {
            @Override
            public void onConfigLoaded(WatchConfig config) {
                // No fragment is committed once the activity is finishing.
                if (!isFinishing()) {
                    showFragment(settingFragment);
                }
            }

            @Override
            public boolean onConfigError() {
                // On a load error no fragment is shown, and the screen keeps only its toolbar.
                return false;
            }
        });
    }





    private void showFragment(String fragmentId) {
        // Only the settings id sets currentFragment and the save button's listener; any other id
        // leaves both unchanged.
        if (fragmentId.equals(getString(R.string.settings))) {
            // A config whose auto sleep and sleep are customised gets SavePowerFragment2 with the
            // intent's power flags; any other config gets SavePowerFragment without arguments.
            if (WatchConfigManager.getInstance().getConfig().isAutoSleepAndSleepCustomized()) {
                currentFragment = new SavePowerFragment2();
                Intent intent = getIntent();
                boolean isPowerLow = intent.getBooleanExtra("is_power_low", false);
                boolean isAutoPowerChange = intent.getBooleanExtra("is_auto_power_change", false);
                Bundle arguments = new Bundle();
                arguments.putBoolean("is_power_low", isPowerLow);
                arguments.putBoolean("is_auto_power_change", isAutoPowerChange);
                currentFragment.setArguments(arguments);
            } else {
                currentFragment = new SavePowerFragment();
            }
            // The listener checks the fragment's runtime type, so one button serves whichever
            // fragment was chosen.
            saveButton.setOnClickListener(v -> {
                // Logic for handling save button click when customized and normal
                if (currentFragment instanceof SavePowerFragment) {
                    ((SavePowerFragment) currentFragment).saveConfig();
                } else if (currentFragment instanceof SavePowerFragment2) {
                    ((SavePowerFragment2) currentFragment).saveConfig();
                }
            });
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content, currentFragment, null);
        // The transaction is added to the back stack, but onBackPressed finishes the activity
        // rather than popping it.
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss lets the commit run even when the config arrives after the
        // activity's state was saved; that saved state then lacks this transaction.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
