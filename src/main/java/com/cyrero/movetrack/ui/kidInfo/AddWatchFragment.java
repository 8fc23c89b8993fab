/*
 * Second step of adding a kid: collects the watch IMEI for AddNewKidActivity, either typed in or
 * read by a QR scan started through the activity. The activity's addMethod picks which layout is
 * shown and whether Next starts enabled, and every change to the IMEI field is copied to the
 * activity. Scan results and failures arrive as TaggedValue events on the app bus and either fill
 * the field or hide the scan overlay. checkImei validates the number locally and then asks the
 * server; on success the back button text is set to next and the activity loads account info.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.utils.GlideHelper;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.CheckIMEIRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.kidItem;
import com.cyrero.movetrack.ui.BaseFragment;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.otto.Subscribe;

import retrofit.client.Response;

public class AddWatchFragment extends BaseFragment {

    /**
     * Filled by AddWatchFragment$$ViewBinder through ButterKnife.bind, so it stays null until
     * onCreateView binds it.
     */
    RelativeLayout addNewWatchLayout;

    RelativeLayout addFollowWatchLayout;

    private EditText imeiEdit;
    private AddNewKidActivity kidActivity;
    private TextWatcher imeiWatcher;
    /**
     * Becomes true once the server accepts an IMEI, and shouldBlockBack reads it.
     */
    private boolean imeiChecked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kid_add_watch_fragment, container, false);
        // Binding must happen first because the layout fields are used right below.
        ButterKnife.bind(this, view);

        kidActivity = (AddNewKidActivity) activity;

        // In associate mode the IMEI form shows and Next stays off until text is entered. In
        // scan_kid_watch mode the follow layout shows with Next on. Any other mode changes neither
        // layout.
        if(kidActivity.addMethod.equalsIgnoreCase( getString(R.string.associate_kid_watch) ))
        {
            addNewWatchLayout.setVisibility(View.VISIBLE);
            addFollowWatchLayout.setVisibility(View.GONE);
            kidActivity.setNextEnabled(false);
            kidActivity.setNextVisibility(View.VISIBLE);
        }
        else if(kidActivity.addMethod.equalsIgnoreCase( getString(R.string.scan_kid_watch) ))
        {
            addNewWatchLayout.setVisibility(View.GONE);
            addFollowWatchLayout.setVisibility(View.VISIBLE);
            kidActivity.setNextEnabled(true);
            kidActivity.setNextVisibility(View.VISIBLE);
        }

        scanLayout = view.findViewById(R.id.scan_layout);
        scanLayout.setVisibility(View.GONE);

        imeiWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                kidActivity.setWatchImei(s.toString());
                // This watcher only turns Next on, so clearing the field afterwards does not turn
                // it off.
                if(!(s.length() <= 0) && !kidActivity.isNextEnabled() )
                {
                    kidActivity.setNextEnabled(true);
                }
            }
        };

        imeiEdit = view.findViewById(R.id.input_kid_imei );
        imeiEdit.addTextChangedListener(imeiWatcher);
        scanImage = view.findViewById(R.id.portrait_capture_guide_qr_scan );
        // Clears the old image before the scan-line animation is loaded into the view.
        scanImage.setImageBitmap(null);
        loadGifIntoView(R.drawable.anim_scan_line, scanImage);

        KidsWatchApp.getInstance().getBus().register(this);

        // Starting the scan here depends on scanLayout having been found above, because
        // startQrScan shows it.
        if(kidActivity.addMethod.equalsIgnoreCase( getString(R.string.scan_watch_qr_code) ))
        {
            startQrScan();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        KidsWatchApp.getInstance().getBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Subscribe
    public void receiveEvent(TaggedValue event) {

        if (event.label.equals("ADD_KID_UPDATE_WATCH_IMEI")) {
            // Setting the text fires the IMEI watcher, so a scanned number also reaches the
            // activity and enables Next.
            imeiEdit.setText((String)event.tag);
        }

        // Both failure and cancel only hide the scan overlay and leave the IMEI field as it is.
        if (event.label.equals("ADD_KID_SCAN_WATCH_FAILED")) {
            scanLayout.setVisibility(View.GONE);
        }

        if (event.label.equals("ADD_KID_SCAN_WATCH_CANCEL")) {
            scanLayout.setVisibility(View.GONE);
        }
    }

    private RelativeLayout scanLayout;
    private ImageView scanImage;

    private void loadGifIntoView(@DrawableRes final int gifId, final ImageView imageView) {
        try {
            // Glide is used only while the fragment has an activity.
            if (activity != null) {
                GlideHelper.with(activity)
                        .load(gifId).asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView);
            }
        } catch (Exception e) {
            // A failure requests garbage collection and retries the same load one second later on
            // a Handler of the current thread. Each failed retry schedules another one.
            e.printStackTrace();
            System.gc();
            new Handler().postDelayed(() -> loadGifIntoView(gifId,imageView), 1000);

        } catch (OutOfMemoryError error) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to get the
            // same retry.
            error.printStackTrace();
            System.gc();
            new Handler().postDelayed(() -> loadGifIntoView(gifId,imageView), 1000);
        }
    }

    public void startQrScan() {
        Intent intent = new Intent(activity, QRCaptureActivity.class);
        // The scan is started through the activity, so the result with code 1007 goes to the
        // activity's onActivityResult. The overlay stays up until a scan-failed or cancel event
        // hides it.
        activity.startActivityForResult(intent, 1007);
        scanLayout.setVisibility(View.VISIBLE);
    }

    public void setImei( String imei) {
        imeiEdit.setText(imei);
    }

    public void checkImei( final boolean silent) {
        // For example, an empty field returns quietly when silent is true, while "12345" still
        // shows the length toast because only the empty check respects silent.
        String imeiToCheck = imeiEdit.getText().toString().trim();
        if( imeiToCheck.isEmpty() ) {
            if(!silent)
                CommonUtil.showShortToast( activity.getApplicationContext(), getString( R.string.enter_a_valid_imei ) );
            return;
        }

        if( imeiToCheck.length() < 15) {
            CommonUtil.showShortToast( activity.getApplicationContext(), getString( R.string.imei_length_limit ) );
            return;
        }

        // An IMEI already used by one of the account's kids is rejected locally, and a scan-failed
        // event is posted, which this fragment also receives to hide its overlay.
        if( KidDataManager.getInstance().getKids() != null ) {
            for (kidItem kidItem : KidDataManager.getInstance().getKids()) {
                if (kidItem.watch_imei.equals(imeiToCheck)) {
                    CommonUtil.showShortToast(activity.getApplicationContext(), getString(R.string.imei_has_been_added));
                    KidsWatchApp.getInstance().getBus().post(new TaggedValue(null, "ADD_KID_SCAN_WATCH_FAILED"));
                    return;
                }
            }
        }

        kidActivity.setLoading(true);

        // Loading is switched on before the request and turned off again in every callback below.
        ApiClient.getApi().checkIMEI(new CheckIMEIRequestBody(imeiToCheck, true), new BaseCallback<BaseResponse>(activity.getApplicationContext(), AddWatchFragment.class.getSimpleName()) {
            @Override
            public void onDataReceived(final BaseResponse data) {
                // Set before the isAdded check, so the flag is kept even if the answer arrives
                // after detaching.
                imeiChecked = true;
                kidActivity.setLoading(false);
                // The answer may come after the form has closed and this fragment was detached.
                if (isAdded()) {
                    kidActivity.setBackButtonText(getString(R.string.next));
                    kidActivity.loadAccountInfo();
                }
            }

            @Override
            public void onFinished() {
                kidActivity.setLoading(false);
            }

            @Override
            public void handleErrorCode(int errorCode, Response response) {
                // Code 7 shows the not-registered message, codes 6 and 5 both show the
                // already-associated message, and all other codes go to the base handler.
                if( errorCode == 7 ) {
                    if(isAdded()) {
                        CommonUtil.showShortToast(activity.getApplicationContext(),
                                getString(R.string.watch_not_registered));
                    }
                }
                else if( errorCode == 6) {
                    if( isAdded() ) {
                        CommonUtil.showShortToast( activity.getApplicationContext(), getString( R.string.imei_has_been_associated ) );
                    }
                }
                else if( errorCode == 5) {
                    if( isAdded() ) {
                        CommonUtil.showShortToast( activity.getApplicationContext(), getString( R.string.imei_has_been_associated ) );
                    }
                }
                else {
                    super.handleErrorCode(errorCode, response);
                }
                kidActivity.setLoading(false);
            }
        } );
    }

    /**
     * Returns false in every case, so this fragment never blocks back. After a successful check it
     * only sets the back button text back to previous step, which undoes the change made in
     * onDataReceived.
     */
    public boolean shouldBlockBack() {
        if( imeiChecked ) {
            kidActivity.setBackButtonText(getString(R.string.previous_step));
        }
        return false;
    }

    //扫描头像
    public void startPortraitCapture(){
        // Uses request code 1004 and shows the scan overlay, as startQrScan does.
        Intent intent = new Intent(activity, PortraitCaptureActivity.class);
        activity.startActivityForResult(intent, 1004);
        scanLayout.setVisibility(View.VISIBLE);
    }

}
