/*
 * Shows the first screen of adding a device: a toolbar with a back arrow and two buttons that
 * start different flows. onCreate binds the views through ButterKnife, sets up the toolbar and
 * hides the loading overlay. The new-tracker handler opens AddHelpActivity with admin true. The
 * follow handler opens AddNewKidActivity with admin false. Both send request "add" and an
 * addMethod label.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.ui.BaseHandlerActivity;

public class AddDeviceStartActivity extends BaseHandlerActivity {

    RelativeLayout progessLoadingLayout;
    Toolbar toolBar;

    /**
     * Method for initializing the activity tool bar
     */
    private void setupToolbar() {
        // An empty title keeps the activity label out of the toolbar, leaving only the back arrow.
        toolBar.setTitle("");
        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        }
    }

    @Override
    public void onBackPressed() {
        // finishAfterTransition plays the reverse shared-element transition where the platform
        // supports it, and otherwise simply finishes.
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow acts, but true is returned for every item, so no item is passed on
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Method for handling the click event of the add new tracker button
     */
    void onClickAddNewTracker(View view) {

        // The new-tracker path goes through the help pages first, whose skip button later opens
        // AddNewKidActivity with these same extras.
        Intent intent = new Intent(this, AddHelpActivity.class);
        intent.putExtra("request", "add");
        intent.putExtra("addMethod", getString(R.string.label_add_new));
        intent.putExtra("admin", true);
        startActivity(intent);
    }

    /**
     * Method for handling the click event of the follow tracker button
     */
    void onClickAddFollowTracker(View view) {

        // Following a tracker skips the help pages and goes straight to AddNewKidActivity, marked
        // non-admin.
        Intent intent = new Intent(this, AddNewKidActivity.class);
        intent.putExtra("request", "add");
        intent.putExtra("addMethod", getString(R.string.label_add_follow));
        intent.putExtra("admin", false);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_start);
        // Binding must come before setupToolbar and the visibility call, because both read the
        // bound fields.
        ButterKnife.bind(this);
        setupToolbar();

        progessLoadingLayout.setVisibility(View.GONE);

    }
}
