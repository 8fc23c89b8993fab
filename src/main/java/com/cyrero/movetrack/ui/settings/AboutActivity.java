/*
 * About screen with a toolbar, a version label and four rows, each of which opens another page.
 * onCreate installs the toolbar as the action bar and registers this activity as the click
 * listener for the back image and every row. onClick routes by view id: back, the official number
 * page, the website in an external viewer, the privacy policy screen and the user terms screen.
 * The sub-screens are started from the application context as plain activities, with no result
 * expected.
 */
package com.cyrero.movetrack.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.ui.BaseActivity;
import com.cyrero.movetrack.ui.contactUs.OfficialNumberH5Activity;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private ImageView backButton;
    private TextView titleText, actionText;

    private RelativeLayout officialNumberLayout;
    private RelativeLayout websiteLayout;
    private RelativeLayout privacyPolicyLayout;
    private RelativeLayout userTermsLayout;
    private TextView versionText;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                onBackPressed();
                break;

            case R.id.official_number_layout:
                Intent intent = new Intent(getApplication(), OfficialNumberH5Activity.class);
                startActivity(intent);
                break;
            case R.id.browse_website_layout:
                // An implicit ACTION_VIEW intent, so the system picks whichever app handles web
                // addresses to show the page.
                Intent websiteIntent= new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/"));
                startActivity(websiteIntent);
                break;
            case R.id.privacy_policy_layout:
                Intent privacyIntent = new Intent(getApplication(), PrivacyPolicyActivity.class);
                startActivity(privacyIntent);
                break;
            case R.id.user_terms_layout:
                Intent termsIntent = new Intent(getApplication(), UserTermsActivity.class);
                startActivity(termsIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The default up arrow and title are turned off because the layout's own back_button
            // and title_text take their place.
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        titleText = toolbar.findViewById(R.id.title_text);
        titleText.setText(R.string.about);
        actionText = toolbar.findViewById(R.id.action_text);
        actionText.setText(R.string.save);
        // The shared toolbar carries an action text, labelled "save" here but made invisible. An
        // invisible view receives no taps, and its id has no case in onClick either.
        actionText.setVisibility(View.INVISIBLE);
        actionText.setOnClickListener(this);
        backButton = toolbar.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        officialNumberLayout = findViewById(R.id.official_number_layout);
        officialNumberLayout.setOnClickListener(this);
        websiteLayout = findViewById(R.id.browse_website_layout);
        websiteLayout.setOnClickListener(this);
        privacyPolicyLayout = findViewById(R.id.privacy_policy_layout);
        privacyPolicyLayout.setOnClickListener(this);
        userTermsLayout = findViewById(R.id.user_terms_layout);
        userTermsLayout.setOnClickListener(this);

        versionText = findViewById(R.id.version);
        // The version label is a fixed string set in code, not read from the installed package.
        versionText.setText("V 1.3.3");
    }
}
