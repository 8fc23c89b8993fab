/*
 * Shows the watch's phone number from WatchConfigManager's shared config, plus a roaming switch.
 * When the view is created, a kid status request sets the switch image from the roaming the watch
 * reports. Tapping the switch turns roaming off after a confirmation dialog. It turns roaming on
 * only when the roaming checkbox is checked, and otherwise shows a no-SIM dialog. Each change
 * edits the shared config and is sent by refreshRoaming behind a loading dialog. The fragment is
 * registered on the app bus only between onResume and onPause.
 */
package com.cyrero.movetrack.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.dataservice.DataRefreshable;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.responseBody.GetKidStatusResponse;
import com.cyrero.movetrack.ui.dialog.LoadingDialog;
import com.cyrero.movetrack.ui.map.WatchConfigManager;
import com.squareup.otto.Subscribe;

import java.util.List;

import retrofit.client.Response;

public class SimcardFragment extends Fragment implements View.OnClickListener{
    private View mRootView;
    private TextView phoneNumberView;
    private CheckBox roamingCheckBox;
    private ImageView roamingIcon;
    private LoadingDialog loadingDialog;

    /**
     * Reuses one dialog until dismissLoading clears it. There is no timeout here, so only the push
     * callbacks hide it.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
    }

    /**
     * Confirmation for turning roaming off. Only its button changes the config and pushes it.
     */
    private void showRoamingDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_roaming);
        TextView button = dialog.findViewById(R.id.dialog_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRoamingIcon(false);
                WatchConfigManager.getInstance().getConfig().setRoaming(false);
                refreshRoaming();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.roaming_icon:
                if (WatchConfigManager.getInstance().getConfig().getRoaming()) {
                    showRoamingDialog();
                }else {
                    // When roaming is off, the checkbox state decides between turning roaming on
                    // and warning that no SIM card is ready.
                    if(roamingCheckBox.isChecked() == true){
                        setRoamingIcon(true);
                        WatchConfigManager.getInstance().getConfig().setRoaming(true);
                        refreshRoaming();
                    }else{
                        showNoSimDialog();
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_simcard, container, false);
        phoneNumberView = mRootView.findViewById(R.id.number_textview);
        roamingIcon = mRootView.findViewById(R.id.roaming_icon);
        roamingIcon.setOnClickListener(this);
        roamingCheckBox = mRootView.findViewById(R.id.roaming_check_box);

        // The number is read from the config the settings screen already loaded, not fetched
        // again.
        phoneNumberView.setText(WatchConfigManager.getInstance().getConfig().getWatchNumber());
        ApiClient.getApi().getKidStatus(KidDataManager.getInstance().getCurrentKidId(),
                new BaseCallback<GetKidStatusResponse>(getContext(), SimcardFragment.class.getSimpleName())
                {
                    @Override
                    public void onDataReceived(GetKidStatusResponse response)
                    {
                        List<GetKidStatusResponse.KidStatusItem> statusItems = response.status;

                        // The icon is updated only for a single-item status while the fragment is
                        // still attached. The image reflects the watch's reported roaming, not the
                        // shared config.
                        if (null != statusItems && statusItems.size() == 1 && isAdded())
                        {
                            GetKidStatusResponse.KidStatusItem statusItem = response.status.get(0);
                            boolean roaming = statusItem.roaming;
                            if (roaming){
                                roamingIcon.setImageResource(R.drawable.sworch_on);
                            }else {
                                roamingIcon.setImageResource(R.drawable.sworch_off);
                            }
                        }
                    }

                    @Override
                    public void onFinished()
                    {
                        roamingIcon.setEnabled(false);
                    }

                    @Override
                    public void handleErrorCode(int code, Response response)
                    {
                        super.handleErrorCode(code, response);
                    }
                });
        return mRootView;
    }

    /**
     * Called through the app bus only while the fragment is resumed, since onResume registers and
     * onPause unregisters it.
     */
    @Subscribe
    public void receiveEvent(TaggedValue event) {
        event.label.equals("ACCOUNT_CHANGE_EMAIL");
        event.label.equals("ACCOUNT_CHANGE_PHONE");
    }

    @Override
    public void onPause() {
        // Unregistering on pause pairs with the register call in onResume, so events reach the
        // fragment only while it is visible.
        KidsWatchApp.getInstance().getBus().unregister(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        KidsWatchApp.getInstance().getBus().register(this);
    }

    private void refreshRoaming() {
        showLoading();
        // Pushes the whole shared config with the roaming flag already changed, using the settings
        // activity's tag.
        WatchConfigManager.getInstance().pushWatchConfig(KidDataManager.getInstance().getCurrentKidId(), getContext(), SettingsActivity.class.getSimpleName(), new DataRefreshable() {
            @Override
            public boolean onFailure() {
                dismissLoading();
                return false;
            }

            @Override
            public void onSuccess() {
                dismissLoading();
                applyLanguage(WatchConfigManager.getInstance().getConfig().getLanguage());
                // isAdded skips the toast once the page has been left and getContext is null.
                if (isAdded()) CommonUtil.showShortToast(getContext(), getContext().getString(R.string.save_settings_success));
            }
        });
    }

    /**
     * Shown when roaming is turned on while the checkbox is unchecked. Its button only closes it
     * and changes nothing.
     */
    private void showNoSimDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_no_sim);
        TextView button = dialog.findViewById(R.id.dialog_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void applyLanguage(String language) {
        if (null != language && !language.isEmpty()) {
            String languageName = CommonUtil.getLocaleDisplayName(language);
        }
    }

    private void dismissLoading() {
        // Nulling the field makes the next showLoading build a new dialog.
        if (loadingDialog != null) {
            loadingDialog.hide();
            loadingDialog = null;
        }
    }

    private void setRoamingIcon(boolean on) {
        if (on) {
            roamingIcon.setImageResource(R.drawable.sworch_on);
        } else {
            roamingIcon.setImageResource(R.drawable.sworch_off);
        }
    }
}
