/*
 * Lets a user view and, when the intent marks them as admin, edit a kid's nickname and portrait,
 * then send the result to the server. onCreate finds the views and then calls readIntentExtras,
 * which fills the kid's fields from the launching intent and enables or locks the inputs. A picked
 * or photographed image goes through onActivityResult into the crop view and switches saveType to
 * IMAGE. The next save posts an ImageCropEvent that receiveEvent, registered on the app bus only
 * between onResume and onPause, crops, saves and uploads, then switches back to INFO. A later save
 * runs checkAndSave, which loads watch config, checks for duplicate names and finally calls
 * submitKidUpdate.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.MediaUtils;
import com.cyrero.movetrack.common.j.ImageLoader;
import com.cyrero.movetrack.common.utils.CameraLauncher;
import com.cyrero.movetrack.common.utils.GlideHelper;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.UpdateKidRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.WatchConfigInfo.WatchConfig;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetKidsListResponse;
import com.cyrero.movetrack.httpservice.responseBody.UploadFileResponse;
import com.cyrero.movetrack.httpservice.responseBody.kidItem;
import com.cyrero.movetrack.ui.BaseHandlerActivity;
import com.cyrero.movetrack.ui.map.WatchConfigManager;
import com.cyrero.movetrack.ui.map.WatchSettingsActivity;
import com.cyrero.movetrack.view.RoundedImageView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lyft.android.scissors.CropView;
import com.squareup.otto.Subscribe;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Handles its own clicks for the portrait, portrait icon, back button and save button through the
 * shared onClick switch.
 */
public class ModifyKidInfoActivity extends BaseHandlerActivity implements View.OnClickListener {

    private Dialog pickerDialog;
    /**
     * All three permissions are requested together, and showImageChooser opens the picker only
     * when every one of them is granted.
     */
    private static String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
    private RelativeLayout rootLayout;
    private Toolbar toolbar;
    private RoundedImageView portraitView;
    private RoundedImageView portraitEditIcon;
    private EditText nameInput;
    /**
     * Display width in pixels, set in onCreate and used as the maximum width when scaling picked
     * images for the crop view.
     */
    int screenWidth;
    private TextView tipText;
    /**
     * Shows a picked image until save is pressed, and the image is cropped from it in
     * receiveEvent.
     */
    private CropView cropView;
    private RelativeLayout loadingLayout;
    private ImageView backButton;
    private TextView titleText;
    private TextView saveButton;
    private static final String logTag = ModifyKidInfoActivity.class.getSimpleName();

    /**
     * These defaults are replaced in readIntentExtras. Missing string extras become null there,
     * and missing numeric extras become -1.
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
     * Chooses what the save button does: IMAGE means a picked image must first be cropped and
     * uploaded, and INFO runs checkAndSave.
     */
    E_SAVE_TYPE saveType = E_SAVE_TYPE.SAVE_TYPE_INFO;

    private enum E_SAVE_TYPE
    {
        SAVE_TYPE_IMAGE,
        SAVE_TYPE_INFO
    }

    private String kidId = "";
    private String phoneNumber = "";
    /**
     * Replaced by the "location_icon" extra in readIntentExtras, which leaves it null when the
     * extra is absent.
     */
    private String locationIcon = "1";
    private boolean isAdmin = false;

    /**
     * timezone and language are filled only in onConfigLoaded inside checkAndSave, before
     * submitKidUpdate sends them.
     */
    private int timezone;
    private String language;

    /**
     * Disables save while the loading overlay is shown, so a second request can't be started
     * during an upload or update.
     */
    private void setLoading(boolean isLoading){
        if(isLoading) {
            saveButton.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
        }else {
            loadingLayout.setVisibility(View.GONE);
            saveButton.setEnabled(true);
        }
    }

    /**
     * Must run after the view lookups in onCreate, because it writes into the title, name input
     * and portrait views.
     */
    private void readIntentExtras(){
         nickname = getIntent().getStringExtra("name");
         gender = getIntent().getStringExtra("gender");
         birthday = getIntent().getLongExtra("birthday", -1);
         height = getIntent().getIntExtra("height", -1);
         weight = getIntent().getIntExtra("weight", -1);
         portraitUrl = getIntent().getStringExtra("portrait");
         portraitId = getIntent().getStringExtra("portrait_id");
         isAdmin = getIntent().getBooleanExtra("admin",false);
         kidId = getIntent().getStringExtra("id");
         relationship = getIntent().getStringExtra("relationship");
         watchImei = getIntent().getStringExtra("watch_imei");
         watchNumber = getIntent().getStringExtra("watch_number");
         locationIcon = getIntent().getStringExtra("location_icon");
        phoneNumber = getIntent().getStringExtra("phoneNum");

        // Loads whatever portrait the caller passed before the admin check decides whether it can
        // be changed.
        loadPortrait();
        portraitView.setOnClickListener(this);
        portraitEditIcon.setOnClickListener(this);
        titleText.setText(nickname);
        try{
            if (nickname != null) {
                if(nickname.length() > 0) {
                    nameInput.setText(nickname);
                    Logger.d("mInputKidName","name ="+nickname);
                    nameInput.setSelection(nickname.length());
                }
            }
            // Admins get an editable portrait and name. Everyone else gets both locked: the
            // portrait is not clickable and the name is not focusable. The tip text is hidden in
            // both cases.
            if (isAdmin) {
                tipText.setVisibility(View.GONE);
                portraitView.setEnabled(true);
                portraitEditIcon.setVisibility(View.VISIBLE);
                nameInput.setEnabled(true);

            }else{
                portraitView.setEnabled(false);
                portraitEditIcon.setVisibility(View.GONE);
                portraitView.setClickable(false);
                nameInput.setEnabled(false);
                nameInput.setFocusable(false);
                tipText.setVisibility(View.GONE);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        // The listener is added after the name is prefilled, so filling the field does not reach
        // onNameChanged or set hasChanges.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onNameChanged(s.toString());
            }
        });

    }

    /**
     * If the portrait URL maps to a local file that exists, Glide loads that file with full disk
     * caching. Otherwise ImageLoader loads the URL. A null or empty URL leaves the default view
     * untouched.
     */
    private void loadPortrait(){

        if (portraitUrl != null) {
            if (portraitUrl.length() > 0) {
                File file = MediaUtils.createFileForUrl(portraitUrl);
                if(file != null && file.exists()){
                    GlideHelper.with(this.getApplicationContext()).load(file).asBitmap().placeholder(R.drawable.ic_kid_portrait_default).diskCacheStrategy(DiskCacheStrategy.ALL).error(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.portrait_error_icon)).into(this.portraitView);
                }else {
                    ImageLoader.loadImage(this.portraitView, portraitUrl, R.drawable.ic_kid_portrait_default,R.drawable.portrait_error_icon);
                }
            }
        }
    }


    private static final int PERMISSIONS_REQUEST_CODE = 101;

    private void requestStoragePermissions(){

        // The rationale snackbar is used if any one of the three permissions qualifies for a
        // rationale.
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            // With an indefinite snackbar, permissions are requested only after the user taps its
            // action.
            Snackbar.make(this.rootLayout, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request permission
                    ActivityCompat.requestPermissions(ModifyKidInfoActivity.this, permissions, PERMISSIONS_REQUEST_CODE);
                }
            }).show();
        } else {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and ticked the 'Don't ask again' checkbox.
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Without all three permissions this only requests them, so the user must tap the portrait
     * again after granting them.
     */
    private void showImageChooser(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){

            // Creates a fresh dialog on each call and overwrites the field, which the click
            // handlers use to dismiss it.
            this.pickerDialog = new Dialog(this);
            pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pickerDialog.setContentView(R.layout.sns_share_layout);

            // The layout's first text view starts the camera and the second starts the gallery
            // picker.
            TextView takePic = this.pickerDialog.findViewById(R.id.sns_share_by_facebook);
            TextView selectFromLocal = this.pickerDialog.findViewById(R.id.sns_share_by_twitter);

            takePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickerDialog.dismiss();
                    // The temp file name must match the one onActivityResult rebuilds for request
                    // code 1001 to read the photo back.
                    CameraLauncher.takePicture(ModifyKidInfoActivity.this, MediaUtils.createFileForUrl("temp_portrait_kidinfo"), 1001);
                }
            });

            selectFromLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pickerDialog.dismiss();
                    // Request code 1003 is handled in onActivityResult, where the returned data
                    // Uri is read as the source image.
                    cropView.extensions().pickUsing(ModifyKidInfoActivity.this, 1003);
                }
            });

            pickerDialog.show();


        }else{
            requestStoragePermissions();
        }
    }

    /**
     * Set only by onNameChanged and setPortraitId and never cleared here. It is the only gate for
     * whether checkAndSave contacts the server.
     */
    private boolean hasChanges = false;
    /**
     * Runs the save chain: the change check, then input validation, then async watch config, then
     * the kid list, then the duplicate name check, then submitKidUpdate. Each early exit hides the
     * loading overlay and re-enables save.
     */
    private void checkAndSave(){
        if(!hasChanges){
            CommonUtil.showShortToast(this.getApplicationContext(), this.getString(R.string.not_modify));
            loadingLayout.setVisibility(View.GONE);
            saveButton.setEnabled(true);
            return;
        }else {
            if (isInputValid()) {
                // An empty kidId stops the save with no message, only restoring the button.
                if (kidId.length() > 0) {
                    WatchConfigManager.getInstance().loadWatchConfig(kidId, this, WatchSettingsActivity.class.getSimpleName(), new WatchConfigManager.WatchConfigListener() {
                        @Override
                        public void onConfigLoaded(WatchConfig config) {
                            // Values are read from the manager's current config rather than the
                            // callback's config argument.
                            timezone = WatchConfigManager.getInstance().getConfig().getTimezone();
                            language = WatchConfigManager.getInstance().getConfig().getLanguage();
                            ApiClient.getApi().getKidsList(new BaseCallback<GetKidsListResponse>(getApplicationContext(), ModifyKidInfoActivity.class.getSimpleName()) {
                                @Override
                                public void onDataReceived(GetKidsListResponse data) {
                                    // Skips the entry whose IMEI matches this kid's watch and
                                    // blocks the save if any other kid has the same nickname,
                                    // ignoring case. For example, another watch's kid "Amy"
                                    // against a typed "amy" shows the duplicate toast and
                                    // submitKidUpdate is not called.
                                    for(kidItem item: data.getList()){
                                        if(!item.watch_imei.equalsIgnoreCase(watchImei)) {
                                            if (item.nickname.equalsIgnoreCase(nickname)) {
                                                CommonUtil.showShortToast(getApplicationContext(), getString(R.string.duplicated_kid_watch));
                                                return;
                                            }
                                        }
                                    }
                                    submitKidUpdate();
                                }
                                @Override
                                public void onFinished(){
                                    CommonUtil.showShortToast(getApplicationContext(), getString(R.string.kid_added_failed));
                                }

                            });
                        }

                        @Override
                        public boolean onConfigError() {
                            CommonUtil.showShortToast(ModifyKidInfoActivity.this.getApplicationContext(), ModifyKidInfoActivity.this.getString(R.string.kid_added_failed));
                            return false;
                        }
                    });



                }else{
                    loadingLayout.setVisibility(View.GONE);
                    saveButton.setEnabled(true);
                }
            }else{
                loadingLayout.setVisibility(View.GONE);
                saveButton.setEnabled(true);
            }
        }

    }

    /**
     * Handles the two picker request codes: 1001 for the camera photo in the temp file and 1003
     * for the image picked through the crop view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // Rebuilds the same temp file that showImageChooser handed to the camera.
            File fileTemp = MediaUtils.createFileForUrl("temp_portrait_kidinfo");
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getApplicationContext().getContentResolver(), Uri.fromFile(fileTemp));
            }catch(Exception e){
                e.printStackTrace();
            }
            if (bitmap != null) {

                int degree = MediaUtils.readPictureDegree(fileTemp.getPath());
                Logger.log("degree","onActivityResult degree: " + degree);
                // Rotates only for a nonzero angle other than 360. For example, a photo tagged 90
                // is rotated before scaling and one tagged 0 is not.
                if(degree != 0 && degree != 360){
                    bitmap = MediaUtils.rotateBitmap(degree, bitmap);

                }
                // Shows the scaled bitmap for cropping and sets IMAGE, so the next save crops and
                // uploads instead of saving info.
                Bitmap scale = scaleBitmap(bitmap,this.screenWidth);
                setSaveButtonVisible(true);
                cropView.setVisibility(View.VISIBLE);
                saveType = E_SAVE_TYPE.SAVE_TYPE_IMAGE;
                this.cropView.setImageBitmap(scale);
            }
        }

        // The gallery path scales first and then rotates the scaled bitmap, the reverse of the
        // camera path.
        if(requestCode == 1003 && resultCode == Activity.RESULT_OK){
            Uri source = data.getData();
            if(source == null){
                return;
            }
            this.cropView.setVisibility(View.VISIBLE);
            setSaveButtonVisible(true);
            try {
                Bitmap sourceBitmap = MediaStore.Images.Media.getBitmap(this.getApplicationContext().getContentResolver(), source);
                if(sourceBitmap == null)
                    return;
                Bitmap scale = scaleBitmap(sourceBitmap, screenWidth);
                // scaleBitmap returns its input unchanged when no scaling happened, so the source
                // is recycled only when a separate scaled copy exists.
                if(sourceBitmap != scale)
                    sourceBitmap.recycle();
                // The orientation is read from the file path resolved from the Uri, because the
                // content Uri alone is not passed to readPictureDegree.
                String path = MediaUtils.getRealPathFromUri(this,source);

                int degree = MediaUtils.readPictureDegree(path);
                Logger.log("degree","onActivityResult degree: " + degree);
                if(degree != 0 && degree != 360){
                    scale = MediaUtils.rotateBitmap(degree, scale);

                }
                this.saveType=E_SAVE_TYPE.SAVE_TYPE_IMAGE;
                this.cropView.setImageBitmap(scale);
            }catch(Exception e){
                e.printStackTrace();
                this.cropView.setVisibility(View.GONE);
                setSaveButtonVisible(true);
                this.saveType=E_SAVE_TYPE.SAVE_TYPE_INFO;
                System.gc();
                CommonUtil.showShortToast(getApplicationContext(), getString(R.string.bitmap_read_error));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The portrait image and its edit icon both open the same chooser.
        switch (v.getId()){
            case R.id.add_kid_portrait:case R.id.add_kid_portrait_icon:{

                showImageChooser();


            }
            break;
            case R.id.toolbar_back_btn:{
                this.onBackPressed();
            }
            break;
            case R.id.add_kid_save:
            {

                // Saving an image and a changed name takes two taps: the first posts the crop
                // event and uploads, the upload success resets saveType to INFO, and the second
                // runs checkAndSave.
                if(saveType == E_SAVE_TYPE.SAVE_TYPE_IMAGE)
                    KidsWatchApp.getInstance().getBus().post(new ImageCropEvent("ADD_KID_CROP_IMAGE"));
                else
                    checkAndSave();

            }break;
        }
    }


    /**
     * The views are looked up before readIntentExtras runs, because it writes into them and
     * attaches listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_kid_info);

        // Keeps the soft keyboard hidden when the screen opens, even though the name input is
        // present.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        this.rootLayout = this.findViewById(R.id.add_kid_root_layout);
        this.portraitView = this.findViewById(R.id.add_kid_portrait);
        portraitEditIcon = this.findViewById(R.id.add_kid_portrait_icon);
        this.nameInput = this.findViewById(R.id.add_kid_name_input);
        tipText = this.findViewById(R.id.add_kid_text_tip);
        this.cropView = this.findViewById(R.id.crop_view);
        this.loadingLayout = this.findViewById(R.id.loading_notice);
        toolbar = this.findViewById(R.id.modify_kid_info_toolbar);
        saveButton = this.findViewById(R.id.add_kid_save);
        saveButton.setOnClickListener(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        backButton = this.findViewById(R.id.toolbar_back_btn);
        backButton.setOnClickListener(this);
        titleText = this.findViewById(R.id.toolbar_title);
        // Clears any bitmap left in the crop view before extras are read.
        if (this.cropView.crop() != null) {
            this.cropView.setImageBitmap(null);
        }

        readIntentExtras();


    }

    /**
     * Drops the crop view's drawable on destroy so its bitmap is no longer referenced by the view.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(cropView != null) {
            this.cropView.setImageDrawable(null);
        }
        System.gc();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Unregistering here, with registering in onResume, means crop events are received only
        // while the screen is in the foreground, which is when the save button can post them.
        KidsWatchApp.getInstance().getBus().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Any value other than PERMISSION_GRANTED means a denial and shows a toast. A full grant
        // does nothing; the picker is not reopened.
        if(requestCode == PERMISSIONS_REQUEST_CODE){
            for(int value:grantResults){
                if(value != PackageManager.PERMISSION_GRANTED){
                    CommonUtil.showShortToast(this.getApplicationContext(), this.getString(R.string.cannot_get_storage_permission));
                    return;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        KidsWatchApp.getInstance().getBus().register(this);
    }

    /**
     * The action string must match the one posted from onClick. The crop result is turned into a
     * circle, saved to a file, and the file path is uploaded.
     */
    @Subscribe
    public void receiveEvent(ImageCropEvent event){
        Logger.d(ModifyKidInfoActivity.logTag, "receiveEvent");

        if(event == null)
            return;

        if(event.getAction().equalsIgnoreCase("ADD_KID_CROP_IMAGE")){
            Bitmap bitmap = cropView.crop();

            if(bitmap == null)
                return;
            String upLoadImage = MediaUtils.saveBitmap(MediaUtils.toCircleBitmap(bitmap), this.getApplicationContext());

            Logger.d(ModifyKidInfoActivity.logTag,"upLoadImage: " + upLoadImage);
            cropView.setVisibility(View.GONE);
            setSaveButtonVisible(true);
            // The cropped bitmap is recycled once saved, since only the saved file is used
            // afterwards.
            if(bitmap != null)
                bitmap.recycle();

            // When saving returns no path nothing is uploaded and saveType stays IMAGE.
            if(upLoadImage != null){
                uploadPortrait(upLoadImage);
            }
        }
    }

    /**
     * Every call in this class passes true, so the save button is never hidden here.
     */
    public void setSaveButtonVisible(boolean isVisible){
        if (isVisible) {
            this.saveButton.setVisibility(View.VISIBLE);

        }
        else {
            this.saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Compares ignoring case, so editing "amy" to "Amy" neither updates nickname nor sets
     * hasChanges. A null nickname from the intent never equals the input, so any typed name counts
     * as a change.
     */
    public void onNameChanged(String s){

        if(!s.equalsIgnoreCase(nickname)) {
            nickname = s;
            hasChanges = true;
        }

    }

    /**
     * Shows the local file in the portrait at once, then uploads it as the "filedata" part while
     * the loading overlay blocks save.
     */
    private void uploadPortrait(String path){
        Logger.d("AddNewKidActivity11===","upLoadImage: " + path);
        this.portraitUrl = path;
        final File file = new File(path);

        GlideHelper.with(this.getApplicationContext()).load(file).asBitmap().placeholder(R.drawable.ic_kid_portrait_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.portraitView);

        setLoading(true);
        ApiClient.getApi().uploadImage(new TypedFile(
                        "filedata", file), new BaseCallback<UploadFileResponse>(this.getApplicationContext(), ModifyKidInfoActivity.class.getSimpleName()) {
                    @Override
                    public void onDataReceived(UploadFileResponse data) {
                        // The server's file id becomes the portrait id sent by submitKidUpdate,
                        // and setPortraitId marks hasChanges only when the id differs.
                        ModifyKidInfoActivity.this.setPortraitId(data.file_id);
                        // Renames the local file to the returned file id plus ".png" in the same
                        // directory.
                        file.renameTo(new File(file.getParent(), data.file_id + ".png"));

                        ModifyKidInfoActivity.this.setLoading(false);
                        CommonUtil.showShortToast(ModifyKidInfoActivity.this.getApplicationContext(), ModifyKidInfoActivity.this.getApplicationContext().getString(R.string.upload_img_success));
                        // Returning to INFO makes the next save tap run checkAndSave with the new
                        // portrait id.
                        saveType = E_SAVE_TYPE.SAVE_TYPE_INFO;

                    }

                    @Override
                    public void handleRetrofitError(RetrofitError e) {
                        CommonUtil.showShortToast(ModifyKidInfoActivity.this.getApplicationContext(), ModifyKidInfoActivity.this.getString(R.string.upload_image_retrofit_error));
                        ModifyKidInfoActivity.this.setLoading(false);
                    }
                    @Override
                    public void onFinished(){
                        ModifyKidInfoActivity.this.setLoading(false);
                    }

                    @Override
                    public void handleErrorCode(int code, Response response) {
                        // Code 5 is passed to the base handler, and every other code shows the
                        // upload error toast. Loading is cleared in every branch.
                        if(code != 5) {
                            CommonUtil.showShortToast(ModifyKidInfoActivity.this.getApplicationContext(), ModifyKidInfoActivity.this.getString(R.string.upload_image_retrofit_error));
                        }else{
                            super.handleErrorCode(code, response);
                        }
                        ModifyKidInfoActivity.this.setLoading(false);
                    }
                }
        );
    }
    /**
     * Builds the update from kidId plus every field read from the intent, the edited nickname, the
     * uploaded portrait id, and the timezone and language from the watch config. Null extras are
     * passed to the builder as they are.
     */
    private void submitKidUpdate(){
        setLoading(true);



        UpdateKidRequestBody body = new UpdateKidRequestBody.UpdateKidRequestBodyBuilder(kidId)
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
        ApiClient.getApi().updateKidInfo( body,
                new BaseCallback<BaseResponse>(this, ModifyKidInfoActivity.class.getSimpleName()) {


                    @Override
                    public void onDataReceived(BaseResponse data) {
                        CommonUtil.showShortToast(getApplicationContext(), getString(R.string.kid_add_success));
                        setLoading(false);
                        // The success, onFinished and error code callbacks all end by finishing
                        // the activity.
                        finish();
                    }
                    @Override
                    public void onFinished(){
                        CommonUtil.showShortToast(getApplicationContext(), getString(R.string.kid_added_failed));
                        setLoading(false);
                        finish();
                    }

                    @Override
                    public void handleErrorCode(int code, Response response){
                        if(code != 5) {
                            CommonUtil.showShortToast(getApplicationContext(), getString(R.string.kid_added_failed));
                        }else{
                            super.handleErrorCode(code,response);
                        }
                        setLoading(false);
                        finish();

                    }
                });
    }

    /**
     * The IMEI is checked before the name, and the name is trimmed first. For example, a nickname
     * of "   " trims to length 0 and shows the name tip.
     */
    private boolean isInputValid() {
        if (this.watchImei.length() <= 0) {
            CommonUtil.showShortToast(this.getApplicationContext(), this.getString(R.string.tip_add_kid_wristband));
            return false;
        } else if (this.nickname.trim().length() <= 0) {
            CommonUtil.showShortToast(this.getApplicationContext(), this.getString(R.string.tip_add_kid_name));
            return false;
        }
        return true;
    }

    /**
     * Scales only when both sides exceed maxWidth, keeping the aspect ratio. For example,
     * 3000x4000 with maxWidth 1080 gives height 4000*1080/3000 = 1440, so the result is 1080x1440.
     * An 800x2000 image is returned unchanged because its width is not over the limit.
     */
    public Bitmap scaleBitmap(Bitmap sourceBitmap,int maxWidth){
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        if(width > maxWidth && height > maxWidth) {
            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, maxWidth, height * maxWidth / width, true);
        }
        return sourceBitmap;
    }

    /**
     * Compares ignoring case and sets hasChanges only on a different id, so re-uploading to the
     * same id does not by itself enable saving.
     */
    public void setPortraitId(String portraitId){
        if(!portraitId.equalsIgnoreCase(this.portraitId)) {
            this.portraitId = portraitId;
            this.hasChanges = true;
        }
    }
}
