/*
 * Account page that shows the account name and email and opens the change email and change
 * password sub-pages. A tap on the avatar logs out, and another row starts the delete-account
 * flow. The username and the original email come from the fragment arguments in onCreateView.
 * Sub-pages are pushed onto the SettingsActivity back stack while its level counter and toolbar
 * title are updated. When the delete-account screen returns the pair 1/100, the device is unbound
 * and the user logged out. Email and phone changes arrive later as TaggedValue events on the app
 * bus.
 */
package com.cyrero.movetrack.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.ui.BaseFragment;
import com.example.commondataprivacy.deleteAccount.DeleteAccountActivity;
import com.squareup.otto.Subscribe;

/**
 * Account page inside SettingsActivity. From creation to destruction, also while a sub-page covers
 * it, it updates its labels from events posted on the app bus.
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout emailLayout, passwordLayout, phoneLayout, deleteAccountLayout;
    private TextView avatarView, accountNameText, emailText, phoneText;
    private String email; //the original email
    String username;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 and 100 are the same values passed as the last two arguments to
        // DeleteAccountActivity.start below. Any other request or result leaves the user signed
        // in.
        if(requestCode == 1 && resultCode == 100){
            CommonUtil.unbindDeviceAndLogout(getContext(),AccountFragment.class.getSimpleName(),true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A transaction is begun on every click, but only the email and password cases commit it.
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        switch (id) {
            case R.id.email_layout:
                // Sub-pages slide in and go on the back stack so back returns here. level
                // is raised once per pushed page so the activity's count tracks the stack.
                ft.setCustomAnimations(R.anim.slide_in_horizontal, R.anim.slide_out_horizontal, R.anim.slide_in_horizontal_inverse, R.anim.slide_out_horizontal_inverse);
                ChangeEmailFragment changeEmailFragment = new ChangeEmailFragment();
                Bundle bundle = new Bundle();
                // An empty Bundle is attached, so the change email page has arguments but no
                // values in them.
                changeEmailFragment.setArguments(bundle);
                ft.replace(R.id.main_layout, changeEmailFragment,null);
                ft.addToBackStack(null);
                ft.commit();
                ((SettingsActivity)activity).level++;
                ((SettingsActivity)activity).setTitleText(getString(R.string.email));
                break;
            case R.id.password_layout:
                // Uses the same slide animations and back stack entry as the email case, so back
                // returns here with the reverse slide.
                ft.setCustomAnimations(R.anim.slide_in_horizontal, R.anim.slide_out_horizontal, R.anim.slide_in_horizontal_inverse, R.anim.slide_out_horizontal_inverse);
                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                ft.replace(R.id.main_layout, changePasswordFragment,null);
                ft.addToBackStack(null);
                ft.commit();
                ((SettingsActivity)activity).level++;
                ((SettingsActivity)activity).setTitleText(getString(R.string.change_password));
                break;
            case R.id.setting_avatar:
                // The avatar view logs out directly: CommonUtil unbinds the device and ends the
                // session without asking first.
                CommonUtil.unbindDeviceAndLogout(activity,AccountFragment.class.getSimpleName(),true);
                break;
            case R.id.rl_del_account:
                //删除账号
                DeleteAccountActivity.start(this, ApiClient.currentUrl,username,KidsWatchApp.getInstance().getAccessToken(),KidsWatchApp.getInstance().getAccountUserId(),1,null, false,1,100);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);

        if (getArguments() != null) {
            // username stays null when no arguments were given; it is read only when starting the
            // delete-account screen.
            username = getArguments().getString("username");
            email = getArguments().getString("email");
        }

        deleteAccountLayout = rootView.findViewById(R.id.rl_del_account);
        deleteAccountLayout.setOnClickListener(this);
        avatarView = rootView.findViewById(R.id.setting_avatar);
        avatarView.setOnClickListener(this);
        emailText = rootView.findViewById(R.id.setting_email);
        accountNameText = rootView.findViewById(R.id.setting_account_name);
        phoneText = rootView.findViewById(R.id.setting_phone);
        emailLayout = rootView.findViewById(R.id.email_layout);
        emailLayout.setOnClickListener(this);
        passwordLayout = rootView.findViewById(R.id.password_layout);
        passwordLayout.setOnClickListener(this);
        phoneLayout = rootView.findViewById(R.id.phone_layout);
        // The phone row is hidden but still given the listener; its id has no case in onClick.
        phoneLayout.setVisibility(View.GONE);
        phoneLayout.setOnClickListener(this);
        // The name comes from the app-wide session, while the email label starts from the argument
        // value.
        accountNameText.setText(KidsWatchApp.getInstance().getAccountName());
        emailText.setText(email);
        return rootView;
    }

    /**
     * Bus registration is paired with onCreate, so the change email page's event arrives while
     * that page covers this one.
     */
    @Override
    public void onDestroy(){
        KidsWatchApp.getInstance().getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        KidsWatchApp.getInstance().getBus().register(this);
    }

    @Subscribe
    public void receiveEvent(TaggedValue message){
        if(message.label.equals("ACCOUNT_CHANGE_EMAIL")){
            // Kept in the arguments and in the activity, which the label is filled from again.
            getArguments().putString("email", (String)message.value);
            ((SettingsActivity)activity).email = (String)message.value;
            emailText.setText((String)message.value);
        }

        // A phone change only updates the label; unlike the email, it is not written back to the
        // arguments or to the activity.
        if(message.label.equals("ACCOUNT_CHANGE_PHONE")){
            phoneText.setText((String)message.value);
        }
    }
}
