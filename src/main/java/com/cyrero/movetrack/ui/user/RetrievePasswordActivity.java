/*
 * Runs the forgot-password flow as fragments swapped into fragmentContainer, with step tracking
 * how far along it is. showNextStep moves from step 1 to 2 by showing ForgotInputInfoFragment, and
 * from 2 to 3 by showing ForgotInputNewFragment only when retrieveType is 2. Each move is added to
 * the back stack, and onBackPressed pops it and steps the counter back to match. onCreate adds no
 * fragment itself; the first showNextStep call does. Fragments share the entered account and
 * retrieval type through the setters and getters. showMessageDialog shows a message and opens
 * LoginActivity when OK is pressed.
 */
package com.cyrero.movetrack.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.ui.BaseHandlerActivity;

public class RetrievePasswordActivity extends BaseHandlerActivity implements View.OnClickListener {

    /**
     * 1 means no fragment has been shown yet, 2 means the info fragment is showing, and 3 means
     * the new-password fragment is showing.
     */
    private int step = 1;

    /**
     * 1 retrieves by email, 2 by phone. The new-password fragment is shown only after this is set
     * to 2 through setRetrieveType.
     */
    private int retrieveType = 1;

    /**
     * Account text shared between the flow's fragments; it starts empty until a fragment sets it.
     */
    private String userAccount = "";

    private Toolbar toolbar;

    private ImageView backButton;

    private RelativeLayout container;

    private TextView titleText;

    private ForgotInputInfoFragment infoFragment;

    private ForgotInputNewFragment newPasswordFragment;

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public int getRetrieveType() {
        return retrieveType;
    }

    public void hideContainer() {
        container.setVisibility(View.GONE);
    }

    public void showContainer() {
        container.setVisibility(View.VISIBLE);
    }

    public void showNextStep() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so going back slides the
        // opposite way.
        transaction.setCustomAnimations(R.anim.menu_in_from_right, R.anim.menu_out_to_left, R.anim.menu_in_from_left, R.anim.menu_out_to_right); // add animation
        if (step == 1) {
            // Fragments are created once and reused if the user returns to this step again.
            if (null == infoFragment)
                infoFragment = new ForgotInputInfoFragment();
            transaction.replace(R.id.fragmentContainer, infoFragment);
            titleText.setText(R.string.enter_your_contacts);
            step = 2;
        } else if (step == 2 && retrieveType == 2) {
            if (null == newPasswordFragment)
                newPasswordFragment = new ForgotInputNewFragment();
            transaction.replace(R.id.fragmentContainer, newPasswordFragment);
            step = 3;
        } else {
            return;
        }
        // Adding to the back stack is what lets onBackPressed return to the previous fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed pops the last fragment transaction, or finishes the activity when
        // the stack is empty at step 1. The counter below must follow it step for step.
        super.onBackPressed();
        if (step == 3) {
            // The title is left alone here because the move from step 2 to 3 never changed it.
            step = 2;
        } else if (step == 2) {
            step = 1;
            titleText.setText(R.string.forgot_your_password);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                // Sends the toolbar back button through the same path as the system back key, so
                // step stays in sync.
                onBackPressed();
                break;
            
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);

        toolbar = findViewById(R.id.toolbar);
        // Together with onCreateOptionsMenu returning false, this keeps the toolbar from showing
        // an options menu.
        toolbar.hideOverflowMenu();
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is drawn by titleText in the layout instead of by the action bar.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        container = findViewById(R.id.container);
        titleText = findViewById(R.id.titleText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    public void setRetrieveType(int retrieveType) {
        this.retrieveType = retrieveType;

    }

    /**
     * OK both dismisses the dialog and starts LoginActivity; this activity is not finished here.
     */
    public void showMessageDialog(String title, String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_show_message);
        TextView titleText = dialog.findViewById(R.id.title);
        titleText.setText(title);

        TextView contentText = dialog.findViewById(R.id.contentText);
        contentText.setText(message);

        TextView okButton = dialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                Intent intent = new Intent(RetrievePasswordActivity.this,
                        LoginActivity.class);
                startActivity(intent);

            }
        });
        dialog.show();
    }
}
