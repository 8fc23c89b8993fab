package com.cyrero.movetrack.ui.kidInfo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.MediaUtils;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.common.utils.TimeUtils;
import com.cyrero.movetrack.dataservice.DataRefreshable;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.AddContactRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.AddKidRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.UpdateKidRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.WatchConfigInfo.WatchConfig;
import com.cyrero.movetrack.httpservice.responseBody.AddKidResponse;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetContactListResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetIndividualKidInfoResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetUserInfoResponse;
import com.cyrero.movetrack.httpservice.responseBody.kidItem;
import com.cyrero.movetrack.ui.BaseHandlerActivity;
import com.cyrero.movetrack.ui.map.MapEvent;
import com.cyrero.movetrack.ui.map.WatchConfigManager;
import com.cyrero.movetrack.ui.map.WatchSettingsActivity;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

public class AddNewKidActivity extends BaseHandlerActivity implements View.OnClickListener {
    /**
     * All three are requested together under code 101 by requestStoragePermissions, and
     * onRequestPermissionsResult closes the form if any one of them is refused.
     */
    private static String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private TextView backButton;
    private List<ImageView> stepIndicators;
    private RelativeLayout footerLayout;
    private LinearLayout controlsLayout;
    private ImageView backIcon;
    private TextView finishButton;
    private TextView nextButton;
    private TextView saveButton;
    private RelativeLayout progressOverlay;
    private Toolbar toolbar;
    private TextView titleText;
    private RelativeLayout rootLayout;
    /**
     * The user's own phone for the identity step. It is sent with the add, contact and update
     * requests and passed into AddIdentityFragment's arguments; in check mode it comes from the
     * "phoneNum" extra.
     */
    private String phoneNumber = "";
    /**
     * The kid fields below are public so the step fragments can read and write them directly.
     * Check mode fills them from the intent extras in onCreate, and a scanned kid QR code fills
     * them in fetchKidInfo. birthday is sent as age, and a missing numeric extra in check mode
     * leaves -1.
     */
    public long birthday = 0;
    public String gender = "";
    public int height = 0;
    public int weight = 0;
    public String portraitUrl = "";
    public String portraitId = "";
    public String nickname = "";
    public String watchImei = "";
    public String watchNumber = "";
    public String relationship = "";
    /**
     * Sent as location_icon on add and update. It keeps "1" unless check mode replaces it from the
     * intent.
     */
    private String locationIcon = "1";
    /**
     * Compared ignoring case in setUserProfile. It is sent as user_profile on addKid and as the
     * last argument of AddContactRequestBody.
     */
    private String userProfile = "";
    public String kidImagePath = "";
    public String identityImagePath = "";
    public boolean modified = false;
    /**
     * finish() returns RESULT_OK with kidId only while this is true; otherwise it returns
     * RESULT_CANCELED.
     */
    private boolean kidAdded = false;
    /**
     * Id returned by addKid. It is passed to applyDefaultWatchConfig so the new kid's watch gets
     * the default settings.
     */
    private String kidId = "";
    /**
     * Check-mode id from the "id" extra. It is the key of the update request and the id used to
     * load the watch config, and saveKidChanges requires it to be non-empty.
     */
    private String kidRecordId = "";
    /**
     * "none" is the marker for no scanned kid. submitContact refuses to send while it is still
     * "none", and fetchKidInfo replaces it with the kid_id from the server.
     */
    private String watchKidId = "none";
    /**
     * Current step in the order 1, 2, 10, 3, where 10 is the identity step between the kid info
     * and the finishing step.
     */
    private int step = 0;
    /**
     * Number of transactions showStep has pushed, minus those navigateBack has popped;
     * navigateBack closes the activity once this reaches 1 or less.
     */
    private int fragmentCount = 0;
    /**
     * "add" or "check" from the "request" extra. onCreate calls equals on it without a null check,
     * so the extra must be present.
     */
    private String requestType = "";
    /**
     * In add mode it starts from the "admin" extra and is recomputed after a kid scan. Check-mode
     * saving and the save button both require it.
     */
    private boolean isAdmin = false;
    /**
     * Set only by setNickname, setPortraitId and setUserProfile, and only when the new value
     * differs ignoring case. While it is false, saveKidChanges shows a no-change toast and sends
     * nothing.
     */
    private boolean infoChanged = false;
    /**
     * Set by the fragments. The next save press posts the matching crop event instead of
     * submitting and clears the flag, so submitting takes a further press.
     */
    private boolean pendingKidCrop = false;
    private boolean pendingIdentityCrop = false;
    /**
     * Both lists are recreated empty in onResume and filled from the scanned kid's contact list.
     * isRelationshipUnique checks the chosen relationship against relationships.
     */
    private ArrayList<String> relationships;
    private ArrayList<String> phoneNumbers;
    public String identityName="";

    /**
     * Refreshed from the app on every onResume, so it follows any change made while this activity
     * was paused.
     */
    public String dialCode;
    /**
     * Compared against the R.string.manual, sack and qr_scan strings to pick between addKid and
     * addContact. onCreate defaults it to manual when the extra is null or empty.
     */
    public  String addMethod;

    // timezone and language taken from the watch configuration for the kid info update
    private int timezone;
    private String language;

    /**
     * Sends all current fields as an update keyed by kidRecordId, together with the timezone and
     * language that saveKidChanges copied from the loaded watch config; it must run only after
     * those are set. All three callback paths hide the overlay, re-enable save and close the
     * activity, so the form closes whether the update was accepted or not.
     */
    private void submitKidUpdate() {
        UpdateKidRequestBody request = new UpdateKidRequestBody.UpdateKidRequestBodyBuilder(kidRecordId)
                .watch_imei(watchImei)
                .nickname(nickname)
                .height(height)
                .weight(weight)
                .age(birthday)
                .relationship(relationship)
                .gender(gender)
                .location_icon(locationIcon)
                .profile(portraitId)
                .phone(phoneNumber)
                .watch_number(watchNumber)
                .lang(language)
                .timezone(timezone)
                .build();

        ApiClient.getApi().updateKidInfo(request, new BaseCallback<BaseResponse>(this, AddNewKidActivity.class.getSimpleName()) {
            @Override
            public void onDataReceived(BaseResponse baseResponse) {
                CommonUtil.showShortToast(getApplicationContext(), getString(R.string.account_update_success));
                progressOverlay.setVisibility(View.GONE);
                saveButton.setEnabled(true);
                finish();
            }

            @Override
            public void onFinished() {
                CommonUtil.showShortToast(getApplicationContext(), getString(R.string.update_kid_info_finished));
                progressOverlay.setVisibility(View.GONE);
                saveButton.setEnabled(true);
                finish();
            }

            @Override
            public void handleErrorCode(int code, Response response) {
                // For any code other than 5, the update_kid_info_finished toast replaces the base
                // error handling; only code 5 is passed to the base handler.
                if (code != 5) {
                    CommonUtil.showShortToast(getApplicationContext(), getString(R.string.update_kid_info_finished));
                } else {
                    super.handleErrorCode(code, response);
                }
                progressOverlay.setVisibility(View.GONE);
                saveButton.setEnabled(true);
                finish();
            }
        });

    }

    private void openKidList() {
        Intent intent = new Intent(this, KidListActivity.class);
        // NEW_TASK with CLEAR_TASK starts the kid list as the root of a fresh task and clears the
        // current one. Callers still call finish or finishAddKid afterwards so the result and
        // toast logic of this activity run.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * The scanned text is used unchanged as the IMEI. If the watch fragment is not found by tag,
     * the scan is reported as an error.
     */
    private void onWatchCodeScanned(String raw) {
        if (raw != null) {
            try {
                String theImei = raw;
                if (theImei != null) {
                    // If no fragment has this tag, fragment is null and setImei throws
                    // NullPointerException, which the catch below reports as a scan error.
                    AddWatchFragment fragment = (AddWatchFragment) getSupportFragmentManager().findFragmentByTag(AddWatchFragment.class.getSimpleName());
                    fragment.setImei(theImei);
                    // After the IMEI is filled in, the add method becomes manual, so the Next and
                    // finish handlers treat it like a typed IMEI. checkImei then receives false,
                    // whereas a cancelled scan passes true.
                    setAddMethod(getString(R.string.manual));
                    fragment.checkImei(false);
                } else
                    reportScanError("time or imei is empty");
            } catch (NullPointerException e) {
                reportScanError("NullPointerException");
            } catch (Exception e) {
                reportScanError("Exception");
            }
        } else
            reportScanError("QR Code Activity return null RAW ");
    }

    /**
     * Decodes the raw scan as Base64, reads the bytes as UTF-8 JSON with kid_id and time in
     * seconds, and accepts the code only if it is at most 3600 seconds old. Example: time 1000
     * with now 4700 gives 3700 > 3600, so the expired message is shown; now 4600 gives exactly
     * 3600, which passes to checkScannedKid. A missing key makes getString throw JSONException, so
     * each decode or parse failure ends in reportScanError.
     */
    private void handleKidQrCode(String raw) {
        if (raw != null) {
            try {
                String scanTest = new String(Base64.decode(raw, Base64.DEFAULT), "UTF-8");
                JSONObject jsonObject = new JSONObject(scanTest);
                // This local kidId shadows the field of the same name, and the field is left
                // untouched.
                String kidId = jsonObject.getString("kid_id");
                String time = jsonObject.getString("time");
                if (kidId != null && time != null) {
                    // A non-numeric time throws NumberFormatException, which falls into the
                    // generic Exception catch below.
                    Long deviceTime = Long.parseLong(time);
                    Long now = System.currentTimeMillis() / 1000;

                    if (now - deviceTime > 3600)
                        showErrorMessage(String.format("Bar code expired: now %d, bar generate time %d ", now, deviceTime), R.string.expired_kid_barcode);
                    else
                        checkScannedKid(kidId);
                } else
                    reportScanError("time or kidId is empty");
            } catch (UnsupportedEncodingException e) {
                reportScanError("UnsupportedEncodingException");
            } catch (JSONException e) {
                reportScanError("JSONException");
            } catch (NullPointerException e) {
                reportScanError("NullPointerException");
            } catch (Exception e) {
                reportScanError("Exception");
            }
        } else
            reportScanError("QR Code Activity return null RAW ");

    }

    /**
     * All scan failures share the invalidated QR code toast; detail is only written to the debug
     * log, and showErrorMessage also posts ADD_KID_SCAN_WATCH_FAILED.
     */
    private void reportScanError(String detail) {
        showErrorMessage(detail, R.string.invalidated_qrcode);
    }

    /**
     * Loads a scanned kid and copies its details into the fields so that step 2 shows them, and
     * announces the IMEI on the bus with ADD_KID_UPDATE_WATCH_IMEI. Setting the add method to sack
     * makes a later finish or save press call submitContact with watchKidId instead of addKid.
     * loadAccountInfo then moves the form to step 2.
     */
    private void fetchKidInfo(String kidId) {
        ApiClient.getApi().getIndividualKidInfo(kidId, new BaseCallback<GetIndividualKidInfoResponse>(this, AddNewKidActivity.class.getSimpleName()) {
            @Override
            public void onDataReceived(GetIndividualKidInfoResponse getIndividualKidInfoResponse) {
                watchKidId = getIndividualKidInfoResponse.kid_id;
                birthday = getIndividualKidInfoResponse.birthday;
                gender = getIndividualKidInfoResponse.gender;
                height = getIndividualKidInfoResponse.height;
                weight = getIndividualKidInfoResponse.weight;
                portraitUrl = getIndividualKidInfoResponse.profile_url;
                portraitId = getIndividualKidInfoResponse.profile;
                nickname = getIndividualKidInfoResponse.nickname;
                watchImei = getIndividualKidInfoResponse.watch_imei;
                watchNumber = getIndividualKidInfoResponse.watch_number;
                // The user counts as admin only when the kid's admin id equals the signed-in
                // account id exactly.
                isAdmin = getIndividualKidInfoResponse.admin.equals(KidsWatchApp.getInstance().getAccountUserId());
                KidsWatchApp.getInstance().getBus().post(new WatchScanEvent(watchImei, "ADD_KID_UPDATE_WATCH_IMEI"));
                CommonUtil.showShortToast(getApplicationContext(), getString(R.string.sopen_watch_successfully));
                setAddMethod(getString(R.string.sack));
                loadAccountInfo();

            }

            @Override
            public void onFinished() {
                // onFinished and handleErrorCode both post ADD_KID_SCAN_WATCH_FAILED, so
                // subscribers learn that the scan did not lead to step 2.
                KidsWatchApp.getInstance().getBus().post(new WatchScanEvent(null, "ADD_KID_SCAN_WATCH_FAILED"));
            }

            @Override
            public void handleErrorCode(int code, Response response) {
                super.handleErrorCode(code, response);
                KidsWatchApp.getInstance().getBus().post(new WatchScanEvent(null, "ADD_KID_SCAN_WATCH_FAILED"));
            }
        });
    }

    // loads the watch configuration, applies the defaults and pushes it back to the server
    private void applyDefaultWatchConfig(String watchId) {

        // Runs only after addKid has succeeded, so each outcome here ends in finishAddKid, which
        // closes the form whether or not the defaults reach the server.
        final WatchConfigManager wManager = WatchConfigManager.getInstance();
        wManager.loadWatchConfig(watchId, getApplicationContext(), "AddNewKids",
                new WatchConfigManager.WatchConfigListener() {
                    @Override
                    public void onConfigLoaded(WatchConfig config) {


                        // An EE-customized watch also gets 24-hour time and emergency number
                        // "112", and a LATAM one only gets roaming. Every config then gets the
                        // nine-pm and seven-am sleep times from TimeUtils and ring "1" before it
                        // is pushed.
                        if (config.isEECustomized()) {
                            config.setRoaming(true);
                            config.setHour24(true);
                            config.setEmergencyNumber("112");
                        }
                        if (config.isLATAMCustomized()) {
                            config.setRoaming(true);
                        }
                        config.setSleepStartTime(TimeUtils.getNinePmSeconds());
                        config.setSleepEndTime(TimeUtils.getSevenAmSeconds());
                        config.setRing("1");
                        Logger.info("AddNewKidActivity", "get default configuration from server");
                        // Both of the push listener's outcomes end in finishAddKid.
                        wManager.pushWatchConfig(watchId, getApplicationContext(), "AddNewKids", new DataRefreshable() {
                            @Override
                            public boolean onFailure() {
                                finishAddKid(false,"can not update default configuration to server");
                                return false;
                            }

                            @Override
                            public void onSuccess() {
                                finishAddKid( true,"update default configuration to server");

                            }
                        });

                    }

                    @Override
                    public boolean onConfigError() {
                        // A config that fails to load still closes the form, but without the
                        // success toast, because successFlag is false; the kid itself already
                        // exists on the server.
                        finishAddKid(false,"can not get default configuration from server");
                        return false;
                    }
                });
    }

    @Override
    public void finish() {
        // Each finish() call in this class goes through here, including those from back navigation
        // and network callbacks, so the caller receives RESULT_OK with kid_id only when kidAdded
        // is set, and RESULT_CANCELED with an empty intent otherwise.
        Intent intent = new Intent();
        if (kidAdded) {
            intent.putExtra("kid_id", kidId);
            setResult(RESULT_OK, intent);
        } else
            setResult(RESULT_CANCELED, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes by request code. Result 1008 for request 1007 closes the form and has to be
        // tested first, because 1007 would otherwise go to scan handling. Codes 1004 and 1007 are
        // scan results, 1001 and 1003 go to AddKidInfoFragment, and 1005 and 1006 go to
        // AddIdentityFragment, each found by the tag showStep gave it. If the fragment is missing,
        // the result is dropped.
        Logger.d("AddNewKidActivity", "resultCode = "+resultCode + "requestCode = "+requestCode);
        if(resultCode==1008 &&  requestCode == 1007)
        {   finish(); }
        else if (requestCode == 1004 || requestCode == 1007) {
            handleScanActivityResult(requestCode,resultCode,data);}
        else if (requestCode == 1001 || requestCode == 1003) {
            Fragment fragment=getSupportFragmentManager().findFragmentByTag(AddKidInfoFragment.class.getSimpleName());
            if (fragment!=null)
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        else if (requestCode == 1005 || requestCode == 1006) {
            Fragment fragment=getSupportFragmentManager().findFragmentByTag(AddIdentityFragment.class.getSimpleName());
            if (fragment!=null)
                fragment.onActivityResult(requestCode, resultCode, data);
            }

    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same step-by-step path as the on-screen back controls.
        navigateBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextButton:
                // Step 1 hands off to the watch fragment based on the add method, step 2 advances
                // to the identity step (10) only after validation, the identity step goes on to
                // step 3, and step 3 has no Next action.
                if (step < 4 || step == 10) {
                    if(step==2){
                        if(isInputValid()){
                            step = 10;
                            showStep(step);
                            }
                    } else if (step==1)
                    {
                        // Step 1 does not change step itself. Manual mode asks the watch fragment
                        // to check the typed IMEI, and sack mode starts the fragment's portrait
                        // capture; either call is skipped when no fragment has the tag.
                        if (addMethod.equalsIgnoreCase(getString(R.string.manual)))
                        {
                            AddWatchFragment fragment = (AddWatchFragment) getSupportFragmentManager()
                                    .findFragmentByTag(AddWatchFragment.class.getSimpleName());
                            if (fragment != null)
                                fragment.checkImei(false);

                        }else if (addMethod.equalsIgnoreCase(getString(R.string.sack)))
                        {

                            AddWatchFragment fragment = (AddWatchFragment) getSupportFragmentManager()
                                    .findFragmentByTag(AddWatchFragment.class.getSimpleName());
                            if (fragment != null)
                                fragment.startPortraitCapture();
                        }
                    }
                    else if (step==10 && isRelationshipUnique(relationship)) { //10 = identity step
                        step = 3;
                        showStep(step);
                    }
                }

                break;
            case R.id.backButton:
                navigateBack();
                break;
            case R.id.finishButton:
                // The overlay is shown and save disabled before submitting, and each response path
                // of the submit methods hides and re-enables them again. The add method is matched
                // case-sensitively here, unlike the Next handler's equalsIgnoreCase.
                progressOverlay.setVisibility(View.VISIBLE);
                saveButton.setEnabled(false);
                if (requestType.equals("add")) {
                    if (addMethod.equals(getString(R.string.manual))) {
                        submitNewKid();
                    } else if(addMethod.equals(getString((R.string.sack)))){
                        submitContact();
                    }
                } else if (requestType.equals("check") && isAdmin) {
                    saveKidChanges();
                }
                break;
            case R.id.saveButton:
                progressOverlay.setVisibility(View.VISIBLE);
                saveButton.setEnabled(false);
                // A pending crop comes first: the press only posts the crop event and clears the
                // flag, and the kid crop is checked before the identity crop. The same submit
                // logic as the finish button runs only when neither flag is set.
                if (pendingKidCrop) {
                    pendingKidCrop = false;
                    KidsWatchApp.getInstance().getBus().post(new ImageCropEvent("ADD_KID_CROP_IMAGE"));
                } else if (pendingIdentityCrop) {
                    pendingIdentityCrop = false;
                    KidsWatchApp.getInstance().getBus().post(new ImageCropEvent("ADD_IDENTITY_CROP_IMAGE"));
                } else if (requestType.equals("add")) {
                    if (addMethod.equals(getString(R.string.manual))) {
                        submitNewKid();
                    } else if(addMethod.equals(getString((R.string.sack)))){
                        submitContact();
                    }
                } else if (requestType.equals("check") && isAdmin) {
                    saveKidChanges();
                }
                break;
            case R.id.backIcon:
                navigateBack();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_kids);
        // Keeps the soft keyboard hidden whenever the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        rootLayout = findViewById(R.id.container);
        progressOverlay = findViewById(R.id.progressOverlay);
        titleText = findViewById(R.id.textViewTitle);
        titleText.setText(R.string.add_new_kid);
        backIcon = findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);
        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        // Next starts disabled. Fragments enable it through setNextEnabled, and a scan that
        // returns a result enables it in handleScanActivityResult.
        nextButton.setEnabled(false);
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        finishButton = findViewById(R.id.finishButton);
        finishButton.setOnClickListener(this);
        saveButton = findViewById(R.id.saveButton);
        saveButton.setText(R.string.update);
        saveButton.setOnClickListener(this);
        // step is 1 in both modes. Check mode shows step 2 without changing step, so navigateBack
        // counts from 1 there.
        step = 1;
        controlsLayout = findViewById(R.id.controlLayout);
        stepIndicators = new ArrayList<>();
        stepIndicators.add((ImageView) findViewById(R.id.step_indicator_1));
        stepIndicators.add((ImageView) findViewById(R.id.step_indicator_2));
        stepIndicators.add((ImageView) findViewById(R.id.step_indicator_3));
        footerLayout = findViewById(R.id.footerLayout);
        requestType = getIntent().getStringExtra("request");
        addMethod = getIntent().getStringExtra("addMethod");
        // A null or empty extra falls back to manual, so later equals calls on addMethod start
        // from a non-null value.
        if (addMethod == null || "".equalsIgnoreCase(addMethod))
            addMethod = getString(R.string.manual);
        if (requestType.equals("add")) {
            isAdmin = getIntent().getBooleanExtra("admin", false);
            showStep(step);
            footerLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
            backIcon.setVisibility(View.GONE);
        } else if (requestType.equals("check")) {
            nickname = getIntent().getStringExtra("name");
            gender = getIntent().getStringExtra("gender");
            // Missing numeric extras become -1 and are later sent in the update as they are.
            birthday = getIntent().getLongExtra("birthday", -1);
            height = getIntent().getIntExtra("height", -1);
            weight = getIntent().getIntExtra("weight", -1);
            portraitUrl = getIntent().getStringExtra("portrait");
            portraitId = getIntent().getStringExtra("portrait_id");
            isAdmin = getIntent().getBooleanExtra("admin", false);
            kidRecordId = getIntent().getStringExtra("id");
            relationship = getIntent().getStringExtra("relationship");
            watchImei = getIntent().getStringExtra("watch_imei");
            watchNumber = getIntent().getStringExtra("watch_number");
            locationIcon = getIntent().getStringExtra("location_icon");
            phoneNumber = getIntent().getStringExtra("phoneNum");
            footerLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
            backIcon.setVisibility(View.VISIBLE);
            showStep(2);
        }
        // The save button only appears for an admin in check mode; add mode submits through the
        // finish button instead.
        if(isAdmin && requestType.equals("check"))
            saveButton.setVisibility(View.VISIBLE);
        else
            saveButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so scan events reach receiveEvent only while
        // the activity is in the foreground.
        KidsWatchApp.getInstance().getBus().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 101 is handled. A single refused permission shows one toast and closes the
        // form, while an empty grantResults array leaves granted true and the form open.
        boolean granted = true;
        switch (requestCode) {
            case 101:
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        CommonUtil.showShortToast(getApplicationContext(), getString(R.string.granted_required_permission_first));
                        break;
                    }
                }
                if (!granted) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreated on each resume, so contacts from an earlier scan do not carry over once the
        // activity has been paused; only checkRelationshipAndFetchKid adds to them.
        relationships = new ArrayList<>();
        phoneNumbers = new ArrayList<>();
        boolean requestPermission = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission = true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission = true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermission = true;
        }
        // If any one of the three permissions is missing, requestStoragePermissions asks for all
        // three again.
        if (requestPermission)
            requestStoragePermissions();
        dialCode = KidsWatchApp.getInstance().getDialCode();
        KidsWatchApp.getInstance().getBus().register(this);
    }

    @Subscribe
    public void receiveEvent(WatchScanEvent event) {
        // Only ADD_KID_SCAN_RESULT is handled; its payload is cast to String and must be the raw
        // QR text. The FAILED and CANCEL events this class posts itself arrive here too and are
        // ignored.
        if (event.action.equals("ADD_KID_SCAN_RESULT")) {
            handleKidQrCode((String) event.payload);
        }
    }

    /**
     * Check-mode save. With no change it only toasts. With a change, it needs isInputValid and a
     * non-empty kidRecordId and then loads the watch config for that id before submitKidUpdate.
     * Each early exit hides the overlay and re-enables save, undoing what onClick set before
     * calling.
     */
    private void saveKidChanges() {
        if (!infoChanged) {
            CommonUtil.showShortToast(getApplicationContext(), getString(R.string.account_no_change));
            progressOverlay.setVisibility(View.GONE);
            saveButton.setEnabled(true);
            return;
           } else {
            if (isInputValid() && kidRecordId.length()>0) {
                Logger.d(AddNewKidActivity.class.getSimpleName(),"number: "+watchNumber);
                // the update is sent once the watch configuration is loaded, with its timezone and
                // language
                final WatchConfigManager wManager = WatchConfigManager.getInstance();
                wManager.loadWatchConfig(kidRecordId, this, WatchSettingsActivity.class.getSimpleName(), new WatchConfigManager.WatchConfigListener() {
                    @Override
                    public void onConfigLoaded(WatchConfig config) {
                        // Reads the values through the manager's getConfig instead of the config
                        // argument passed to this callback.
                        timezone = WatchConfigManager.getInstance().getConfig().getTimezone();
                        language = WatchConfigManager.getInstance().getConfig().getLanguage();
                        submitKidUpdate();
                    }

                    @Override
                    public boolean onConfigError() {
                        progressOverlay.setVisibility(View.GONE);
                        saveButton.setEnabled(true);
                        return false;
                    }
                });
            }
            else {
                progressOverlay.setVisibility(View.GONE);
                saveButton.setEnabled(true);
            }
        }
    }

    private boolean isInputValid() {

        // Checks run in this order: IMEI present, nickname not blank after trimming, nickname not
        // used by another kid on the account. The first failure shows its toast and returns false.
        if(watchImei.length()<=0) {
            CommonUtil.showShortToast(getApplicationContext(), getString(R.string.input_watch_imei));
            return false;
        }

        // empty nickname check
        if (nickname.trim().length() <= 0) {
            CommonUtil.showShortToast(getApplicationContext(), getString(R.string.account_no_nickname));
            return false;
        }

        //repeated nickname check
        List<kidItem> userKids = KidDataManager.getInstance().getKids();

        // Uniqueness is checked as soon as the account has a kid. The kid with the same
        // IMEI is skipped and names compare ignoring case. Example: kids "a" (IMEI 1) and "b"
        // (IMEI 2); editing IMEI 1 with nickname "B" fails, while renaming it "A" passes.
        if (userKids != null && userKids.size() > 0) {
            for (kidItem p : userKids) {
                // Case-insensitive on both sides: a kid whose IMEI differs from watchImei only by
                // letter case is skipped as the same kid.
                if(p.watch_imei.equalsIgnoreCase(watchImei))
                { continue;// skip the check for the same kid imei
                }
                if(p.nickname.equalsIgnoreCase(nickname))
                {
                    CommonUtil.showShortToast(getApplicationContext(), getString(R.string.kid_nickname_exist));
                    return false;
                }
            }
        }
        return true;
    }

    public void setPendingKidCrop(boolean pendingKidCrop) {
        this.pendingKidCrop = pendingKidCrop;
    }

    public void setUserProfile(String userProfile) {
        // Only a value that differs ignoring case counts as a change, so "abc" to "ABC" keeps the
        // old value and infoChanged as they were. A null argument throws on equalsIgnoreCase.
        if (!userProfile.equalsIgnoreCase(this.userProfile)) {
            this.userProfile = userProfile;
            infoChanged = true;
        }
    }

    public void setPortraitId(String portraitId) {
        // Same rule as setUserProfile: a case-only difference keeps the old id and leaves
        // infoChanged unset.
        if (!portraitId.equalsIgnoreCase(this.portraitId)) {
            this.portraitId = portraitId;
            this.infoChanged = true;
        }
    }

    /**
     * Builds the fragment for the step, passing the current field values as arguments for steps 10
     * and 2, and replaces the container with it under the class-name tag that other methods look
     * up with findFragmentByTag. A step outside 1, 2, 3 and 10 returns before the buttons, title
     * or back stack are touched, after the indicators have already been recoloured.
     */
    private void showStep(int stepNum) {
        Fragment fragment;
        String tag;
        // With step 10 no indicator matches, because index 9 is past the three dots, so all of
        // them show grey on the identity step.
        updateStepIndicators(stepNum);

        switch (stepNum) {
            case 10:
                fragment=new AddIdentityFragment();
                Bundle bundle=new Bundle();
                // AddIdentityFragment gets the relationship and phone already held, so going back
                // and forward keeps what was entered.
                bundle.putString("relationship",relationship);
                bundle.putString("phonenumber",phoneNumber);
                fragment.setArguments(bundle);
                tag=AddIdentityFragment.class.getSimpleName();
                break;
            case 1:
                fragment = new AddWatchFragment();
                tag = AddWatchFragment.class.getSimpleName();
                break;
            case 2:
                fragment = new AddKidInfoFragment();
                tag = AddKidInfoFragment.class.getSimpleName();
                Bundle bundle2 = new Bundle();
                bundle2.putString("name", nickname);
                bundle2.putString("gender", gender);
                bundle2.putLong("birthday", birthday);
                bundle2.putInt("height", height);
                bundle2.putInt("weight", weight);
                bundle2.putString("portrait", portraitUrl);
                bundle2.putBoolean("admin", isAdmin);
                bundle2.putString("id", kidRecordId);
                // The fragment receives requestType under "method", so it can tell an add from a
                // check.
                bundle2.putString("method", requestType);
                bundle2.putString("watch_number", watchNumber);
                fragment.setArguments(bundle2);
                break;

            case 3:
                fragment = new AddKidFinishingStepFragment();
                tag = AddKidFinishingStepFragment.class.getSimpleName();
                break;
            default:
                return;
        }
        // the finishing step only shows the finish button
        if (stepNum==3)
        {
            nextButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
        } else  {
            if (stepNum==1)
                backButton.setText(R.string.back_button);
            else
                backButton.setText(R.string.back_button);
            // The save button belongs to check mode and crop confirmation, so every step other
            // than 3 hides it.
            saveButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Check mode opens straight on step 2 without slide animations; the add flow slides in
        // from the left and pops out to the right.
        if  (!requestType.equals("check"))
            fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
        // fragmentCount rises with each addToBackStack below and falls in navigateBack, which uses
        // it to tell when only the first fragment is left.
        fragmentCount++;
        updateStepTitle(stepNum);
        fragmentTransaction.replace(R.id.addKidFragment, fragment, tag);
        fragmentTransaction.addToBackStack(null);
        // A step can follow a server answer that comes after the form was stopped or closed.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void updateStepTitle(int stepNum) {
        String title;
        switch (stepNum) {
            case 10: title = getString(R.string.relation_identity_title);
                break;
            case 1:
                // Step 1 gets the IMEI title whichever add method is set.
                if (addMethod.equals(getString(R.string.manual)))
                    title = getString(R.string.add_watch_via_imei_title);
                else
                    title = getString(R.string.add_watch_via_imei_title);
                break;

            case 2:
                title = getString(R.string.add_new_kid);
                break;
            case 3:
                title = getString(R.string.add_finishing_title);
                break;
            default:
                return;
        }
        titleText.setText(title);
    }

    /**
     * A kid already on the account fails the scan at once with a toast, comparing kid_id by exact
     * equality. Otherwise the account's phone is fetched and passed, with the scanned id, to
     * checkRelationshipAndFetchKid.
     */
    private void checkScannedKid(String scanedId) {
        boolean kidExist = false;
        List<kidItem> kidItems = KidDataManager.getInstance().getKids();
        if (kidItems != null) {
            for (kidItem item : kidItems) {
                if (item.kid_id.equals(scanedId)) {
                    kidExist = true;
                    break;
                }
            }
        }

        if (kidExist) {
            CommonUtil.showShortToast(getApplicationContext(), getString(R.string.sopen_watch_failed));

            KidsWatchApp.getInstance().getBus().post(new WatchScanEvent(null, "ADD_KID_SCAN_WATCH_FAILED"));
        } else {
            ApiClient.getApi().getUserInfo(KidsWatchApp.getInstance().getAccountUserId(), null, new BaseCallback<GetUserInfoResponse>(this, AddNewKidActivity.class.getSimpleName()) {
                @Override
                public void onDataReceived(GetUserInfoResponse getUserInfoResponse) {
                    checkRelationshipAndFetchKid(scanedId, getUserInfoResponse.phone);
                }

                @Override
                public void onFinished() {
                    // onFinished and handleErrorCode both post ADD_KID_SCAN_WATCH_FAILED, so a
                    // failed account lookup ends the scan the same way as a known kid.
                    KidsWatchApp.getInstance().getBus().post(new WatchScanEvent(null, "ADD_KID_SCAN_WATCH_FAILED"));
                }

                @Override
                public void handleErrorCode(int code, Response response) {
                    super.handleErrorCode(code, response);
                    KidsWatchApp.getInstance().getBus().post(new WatchScanEvent(null, "ADD_KID_SCAN_WATCH_FAILED"));
                }
            });
        }
    }

    public void setPendingIdentityCrop(boolean pendingIdentityCrop) {
        this.pendingIdentityCrop = pendingIdentityCrop;
    }

    /**
     * Validates, then sends every collected field with the fixed timezone -12 and the app's
     * language. On success it opens the kid list, tells the map to refresh all kids and pushes the
     * default watch config for the new id; finishAddKid closes this activity once that push ends.
     */
    public void submitNewKid() {
        if(! isInputValid())
        {
            progressOverlay.setVisibility(View.GONE);
            saveButton.setEnabled(true);
            return;
        }
        AddKidRequestBody request = new AddKidRequestBody.AddkidRequestBodyBuilder(watchImei)
                .profile(portraitId)
                .nickname(nickname)
                .phone(phoneNumber)
                .relationship(relationship)
                .age(birthday)
                .gender(gender)
                .height(height)
                .weight(weight)
                .watch_number(watchNumber)
                .user_profile(userProfile)
                .location_icon(locationIcon)
                .timezone(-12)
                .language(CommonUtil.getLanguage())
                .build();
        ApiClient.getApi().addKid(request,new BaseCallback<AddKidResponse>(this, AddNewKidActivity.class.getSimpleName()) {
            @Override
            public void onDataReceived(AddKidResponse addKidResponse) {
                kidId = addKidResponse.getKidId();
                // The overlay is hidden before the config work starts, so the user does not see
                // progress while the defaults are loaded and pushed.
                progressOverlay.setVisibility(View.GONE);
                saveButton.setEnabled(true);

                // The kid list is opened as a fresh task before the default config is applied;
                // finishAddKid closes this activity and shows the success toast. The config calls
                // below use the application context.
                openKidList();

                KidsWatchApp.getInstance().getBus().post(new MapEvent(0, "MAP_UPDATE_ALL_KIDS"));
                applyDefaultWatchConfig(kidId);
                Logger.info("AddNewKidActivity", "Create new Kids success");
              }

            @Override
            public void onFinished() {
                finish();
                CommonUtil.showShortToast(AddNewKidActivity.this, getString(R.string.create_new_kid_failed));
                progressOverlay.setVisibility(View.GONE);
                saveButton.setEnabled(true);

            }

            @Override
            public void handleErrorCode(int code, Response response) {
                super.handleErrorCode(code, response);
                // The base handler runs first for every code. Codes 5 and 6 then share the
                // phone-exists toast and 7 shows the create-failed toast, and each error ends by
                // closing the form.
                if (code == 7) {
                    CommonUtil.showShortToast(AddNewKidActivity.this, getString(R.string.create_new_kid_failed));
                } else if (code == 6)
                { CommonUtil.showShortToast(AddNewKidActivity.this, getString(R.string.bind_kid_phone_exist)); }
                else if (code == 5)
                { CommonUtil.showShortToast(AddNewKidActivity.this, getString(R.string.bind_kid_phone_exist)); }

                progressOverlay.setVisibility(View.GONE);
                saveButton.setEnabled(true);
                finish();

            }
        });
    }

    /**
     * Ends a manual add whether or not the default config reached the server. Only successFlag
     * true shows the success toast, while the log line and the map refresh event are sent either
     * way.
     */
    public void finishAddKid(boolean successFlag, String showLog){
        progressOverlay.setVisibility(View.GONE);
        saveButton.setEnabled(true);
        finish();
        if (successFlag)
            CommonUtil.showShortToast(getApplicationContext(), getString(R.string.create_new_kid_success));
        Logger.info("AddNewKidActivity", showLog);
        KidsWatchApp.getInstance().getBus().post(new MapEvent(0, "MAP_UPDATE_ALL_KIDS"));

    }



    /**
     * Runs after a scanned kid's details are loaded. A successful account fetch moves to step 2
     * without using the response data. This callback is built on the application context, unlike
     * the other calls in this class, which pass the activity.
     */
    public void loadAccountInfo() {
        progressOverlay.setVisibility(View.VISIBLE);
        ApiClient.getApi().getUserInfo(KidsWatchApp.getInstance().getAccountUserId(), "", new BaseCallback<GetUserInfoResponse>(getApplicationContext(),AddNewKidActivity.class.getSimpleName()) {
            @Override
            public void onDataReceived(GetUserInfoResponse getUserInfoResponse) {
                // step is set before showStep so navigateBack can walk back from 2.
                step = 2;
                showStep(step);
                progressOverlay.setVisibility(View.GONE);
                }

            @Override
            public void onFinished() {
                // Besides the toast, posting ADD_KID_SCAN_WATCH_FAILED tells subscribers that the
                // scan flow stopped before step 2.
                CommonUtil.showShortToast(getApplicationContext(), getString(R.string.retrieve_account_info_error));
                KidsWatchApp.getInstance().getBus().post(new WatchScanEvent(null, "ADD_KID_SCAN_WATCH_FAILED"));
                progressOverlay.setVisibility(View.GONE);
            }

            @Override
            public void handleErrorCode(int code, Response response) {
                super.handleErrorCode(code, response);
                progressOverlay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Lets the fragments show or clear the busy state with the same overlay and save button the
     * submit paths use.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            progressOverlay.setVisibility(View.VISIBLE);
            saveButton.setEnabled(false);
        } else {
            progressOverlay.setVisibility(View.GONE);
            saveButton.setEnabled(true);
        }
    }

    /**
     * fragmentCount mirrors the entries showStep pushed on the back stack. At one entry or fewer,
     * back closes the activity unless AddWatchFragment blocks it. Otherwise the count drops by one,
     * step goes back one step (3, 10, 2, 1) and super.onBackPressed pops the entry.
     */
    private void navigateBack() {
        // hide save button
        saveButton.setVisibility(View.GONE);

        // With one entry or fewer, back means leaving the form, unless the watch fragment blocks
        // it. If no watch fragment is found, finish runs.
        if(fragmentCount <= 1) {
            AddWatchFragment awFragment = (AddWatchFragment) getSupportFragmentManager().findFragmentByTag(AddWatchFragment.class.getSimpleName());
            if (awFragment==null || !awFragment.shouldBlockBack())
            finish();
        }

            else {
            fragmentCount--;

            // 3 goes back to 10 and 10 to 2; any other step drops by one, for example 2 to 1.
            step = step == 3 ? 10 : step == 10 ? 2 : step - 1;
            updateStepIndicators(step);
            updateStepTitle(step);
            nextButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
            if (fragmentCount==1) {  // 1 mean the AddWatchFragment on screen
                // Back becomes a skip button on the first step, and Next is disabled again until a
                // fragment enables it.
                backButton.setText(R.string.skip_button);
                nextButton.setEnabled(false);
                AddWatchFragment awFragment = (AddWatchFragment) getSupportFragmentManager().findFragmentByTag(AddWatchFragment.class.getSimpleName());
                if (awFragment!=null)
                    awFragment.shouldBlockBack();
            }
            finishButton.setVisibility(View.GONE);

            // Pops the top back-stack entry, which brings back the fragment of the earlier step.
            super.onBackPressed();
         }
    }

    public void setRelationship(String relationship) {
        // Unlike setNickname, this does not set infoChanged, so in check mode a relationship
        // change alone counts as no change.
        this.relationship = relationship;
    }

    public void setNextEnabled(boolean nextEnabled) {
        // Fragments call this to allow moving on only once their input is ready.
        this.nextButton.setEnabled(nextEnabled);
    }

    public boolean isNextEnabled() {
        return nextButton.isEnabled();
    }

    public void setPhoneNumber(String phoneNumber) {
        // Sets the phone without touching infoChanged.
        this.phoneNumber=phoneNumber;
    }

    public void setNickname(String nickname) {
        // Replaced only when the new value differs ignoring case, so "Amy" to "AMY" keeps "Amy"
        // and leaves infoChanged unset.
        if (!nickname.equalsIgnoreCase(this.nickname))
        {   this.nickname=nickname;
            this.infoChanged=true;
        }
    }

    private void requestStoragePermissions() {
        // If the system reports that a rationale should be shown for any of the three permissions,
        // an indefinite snackbar waits for OK before requesting. Otherwise all three are requested
        // at once with code 101.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA))
        {
            Snackbar.make(rootLayout, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ActivityCompat.requestPermissions(AddNewKidActivity.this, requiredPermissions, 101);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, requiredPermissions, 101);
        }
    }

    public void setAddMethod(String method) {
        this.addMethod = method;
    }

    private void handleScanActivityResult(int requestCode,int resultCode, Intent data) {
        // An OK result is read without a null check on data, so it must carry an intent. Code 1007
        // goes to onWatchCodeScanned, and 1004 or any other code goes to handleKidQrCode. Next is
        // enabled afterwards even if the scan is then rejected.
        if (resultCode == RESULT_OK) {
            String raw = data.getStringExtra("QRCodeRaw");
            if (raw!=null) {
                switch (requestCode) {
                    case 1004:
                        handleKidQrCode(raw);
                        break;
                    case 1007:
                        onWatchCodeScanned(raw);
                        break;
                    default:
                        handleKidQrCode(raw);
                        break;
                }
                nextButton.setEnabled(true);
            } else
                reportScanError("QR Code Activity return null RAW ");
        } else if (resultCode == RESULT_CANCELED) {
            // Subscribers first learn of the cancel, and then the add method flips and the watch
            // fragment is told to check again.
            KidsWatchApp.getInstance().getBus().post(new WatchScanEvent(null, "ADD_KID_SCAN_WATCH_CANCEL"));
            AddWatchFragment fragment = (AddWatchFragment) getSupportFragmentManager().findFragmentByTag(AddWatchFragment.class.getSimpleName());
            // On cancel the add method flips: qr_scan becomes manual, and any other value becomes
            // sack. checkImei(true) then runs on the tagged fragment, if it is found.
            if (addMethod.equals(getString(R.string.qr_scan)))
            {
                setAddMethod(getString(R.string.manual));
            } else
            { setAddMethod (getString(R.string.sack));}
            if (fragment != null)
                fragment.checkImei(true);
        } else {
            // Any other result code counts as a failed scan, and the log message carries the
            // request code.
            reportScanError("QR Code Activity return failed code : " + requestCode);
        }
    }

    public void setControlsVisible(boolean visible) {
        // Showing the controls swaps the footer for the save button. Hiding them restores the
        // footer only in add mode, so in check mode the save button stays as it is.
        if (visible) {
            saveButton.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.GONE);
        } else {
            if (requestType.equals("add")) {
                saveButton.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setWatchImei(String imei) {
        // Set from the watch fragment without touching infoChanged.
        this.watchImei = imei;
    }

    private void updateStepIndicators(int step) {

        try {
            for (int i = 0; i < stepIndicators.size(); i++) {
                // The dot at index step-1 is coloured blue and the rest grey: step 1 lights the
                // first dot, 3 the third, and 10 none. Exceptions during drawing are printed and
                // ignored, so the step still changes.
                if (i == step - 1)
                    stepIndicators.get(i).setImageBitmap(MediaUtils.createColorCircleBitmap(ContextCompat.getColor(this, R.color.primaryToneBlue), 15));
                else
                    stepIndicators.get(i).setImageBitmap(MediaUtils.createColorCircleBitmap(ContextCompat.getColor(this, R.color.middleLightGrey), 15));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBackButtonText(String text) {
        backButton.setText(text);
    }

    private void showErrorMessage(String logMessage, int message) {
        // The log gets the detail and the user gets the string resource; the FAILED event is
        // posted for every scan error routed through here.
        Logger.d("AddNewKidActivity", logMessage);
        CommonUtil.showShortToast(getApplicationContext(), getString(message));
        KidsWatchApp.getInstance().getBus().post(new WatchScanEvent(null, "ADD_KID_SCAN_WATCH_FAILED"));
    }

        /**
         * Collects the kid's non-empty contact relationships and phones, then calls fetchKidInfo
         * only if the account's phone is not already a contact and fewer than 10 relationships
         * were collected. Example: with 9 named contacts the scan goes on, and with 10 it shows
         * relation_full. The lists are only cleared in onResume, so a second scan without a pause
         * adds to the entries from the first.
         */
        private void checkRelationshipAndFetchKid(String kidId, final String accountPhoneNumber) {
            ApiClient.getApi().getContactList(kidId, new BaseCallback<GetContactListResponse>(this, AddNewKidActivity.class.getSimpleName()) {
                @Override
                public void onDataReceived(GetContactListResponse getContactListResponse) {
                    boolean phoneSetted = false;
                    // relationship check
                    for (GetContactListResponse.ContactListItem item : getContactListResponse.contacts) {
                        // Contacts with an empty relationship are not added, so they do not count
                        // toward the limit of 10.
                        if (!item.relationship.isEmpty())
                            relationships.add(item.relationship);
                        if (!item.phone.isEmpty()) {
                            phoneNumbers.add(item.phone);
                            //phone number check
                            if (item.phone.equals(accountPhoneNumber) && !accountPhoneNumber.replace(" ", "").isEmpty())
                                phoneSetted = true;
                        }
                    }

                    // When the account is already a contact, the scan ends with only the FAILED
                    // event and no toast.
                    if (!phoneSetted)
                    {   if (relationships.size()<10)
                        fetchKidInfo(kidId);
                        else
                     {
                         CommonUtil.showShortToast(getApplicationContext(), getString(R.string.relation_full));
                         KidsWatchApp.getInstance().getBus().post(new WatchScanEvent(null, "ADD_KID_SCAN_WATCH_FAILED"));
                    }
                    }

                    else {
                        KidsWatchApp.getInstance().getBus().post(new WatchScanEvent(null, "ADD_KID_SCAN_WATCH_FAILED"));
                    }
                }

                @Override
                public void onFinished() {
                    KidsWatchApp.getInstance().getBus().post(new WatchScanEvent(null, "ADD_KID_SCAN_WATCH_FAILED"));
                }

                @Override
                public void handleErrorCode(int code, Response response) {
                    super.handleErrorCode(code, response);
                    KidsWatchApp.getInstance().getBus().post(new WatchScanEvent(null, "ADD_KID_SCAN_WATCH_FAILED"));

                }
            });
        }

    public void setNextVisibility(int visibility) {
        this.nextButton.setVisibility(visibility);

    }


    /**
     * Used for the sack method: adds the account as a contact of the scanned kid with its phone,
     * relationship, access token and userProfile. It needs fetchKidInfo to have replaced the
     * "none" marker. On success it opens the kid list and closes; on an error code it shows a
     * toast and keeps the form open.
     */
    public void submitContact() {
        if(watchKidId.equals("none") ){
            CommonUtil.showShortToast(getApplicationContext(), getString(R.string.kid_nonenum));
            progressOverlay.setVisibility(View.GONE);
            saveButton.setEnabled(true);
            return; }

        AddContactRequestBody request = new AddContactRequestBody(
                watchKidId, phoneNumber,
                relationship, KidsWatchApp.getInstance().getAccessToken(), userProfile);
        ApiClient.getApi().addContact(request,new BaseCallback<BaseResponse>(this, AddNewKidActivity.class.getSimpleName()) {

            @Override
            public void onDataReceived(BaseResponse baseResponse) {
                CommonUtil.showShortToast(getApplicationContext(), getString(R.string.create_new_kid_success));
                progressOverlay.setVisibility(View.GONE);
                saveButton.setEnabled(true);
                openKidList();
                finish();

                KidsWatchApp.getInstance().getBus().post(new MapEvent(0, "MAP_UPDATE_ALL_KIDS"));
            }

            @Override
            public void handleErrorCode(int code, Response response) {
                // Code 7 shows the create-failed toast in place of the base handling; every other
                // code goes to the base handler.
                if (code == 7) {
                    CommonUtil.showShortToast(AddNewKidActivity.this, getString(R.string.create_new_kid_failed));

                } else {
                    super.handleErrorCode(code, response);
                }
                progressOverlay.setVisibility(View.GONE);
                saveButton.setEnabled(true);
            }

            @Override
            public void onFinished() {
                progressOverlay.setVisibility(View.GONE);
                saveButton.setEnabled(true);
                finish();
                CommonUtil.showShortToast(AddNewKidActivity.this, getString(R.string.retrieve_account_info_error));

            }
        });
    }

    /**
     * Matches the scanned kid's contact relationships exactly and case-sensitively. A null or
     * empty value fails with a toast, and when no relationships were loaded any non-empty value
     * passes.
     */
    public boolean isRelationshipUnique(String relationship)
    {
        if (relationship == null || relationship.isEmpty())
        {
            CommonUtil.showShortToast(getApplicationContext(), getString(R.string.input_relationship));
            return false;
        }
        else {
            if (relationships == null || relationships.size()<=0 )
            {
                return true;
            }
            else {
                for (String s : relationships)
                {
                    if (s.equals(relationship))
                    {
                        CommonUtil.showShortToast(getApplicationContext(), getString(R.string.relationship_exist));
                        return false;
                    }

                }
            }
        }
        return true;
    }

}
