/*
 * Collects an identity for the kid being added: a name, a phone number and a portrait. The
 * portrait is a photo from the camera or gallery, cropped and uploaded, or a preset picked
 * elsewhere and announced on the app bus. Entered values are written into the hosting
 * AddNewKidActivity, which holds the state across view recreation, so the fragment must be hosted
 * by that activity. A photo result opens the crop view; an ImageCropEvent then crops the image,
 * saves it as a circle and uploads it, and the returned file id goes to setUserProfile. Bus
 * registration in onCreateView is undone in onDestroyView.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.MediaUtils;
import com.cyrero.movetrack.common.RegexTextWatcher;
import com.cyrero.movetrack.common.utils.CameraLauncher;
import com.cyrero.movetrack.common.utils.GlideHelper;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.responseBody.UploadFileResponse;
import com.cyrero.movetrack.ui.BaseFragment;
import com.cyrero.movetrack.ui.event.PortraitSelectedEvent;
import com.cyrero.movetrack.view.RoundedImageView;
import com.lyft.android.scissors.CropView;
import com.squareup.otto.Subscribe;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class AddIdentityFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = AddIdentityFragment.class.getSimpleName();
    private int screenHeight;
    private int screenWidth;

    private RoundedImageView portraitView;
    private RoundedImageView portraitOptionView;
    private EditText nameEdit, phoneEdit;
    private CropView cropView;

    private AddNewKidActivity kidActivity;

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 1005 is the code showPickerDialog gives the camera. The camera writes into the
        // temp_portrait_identity file, so the image is read back from that file, not from data.
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            File file = MediaUtils.createFileForUrl("temp_portrait_identity");
            // The screen size measured in onCreateView is the target size. A null result leads to
            // the load-error toast.
            final Bitmap uriBitmap =
                    CommonUtil.loadScaledBitmap(activity.getContentResolver(), Uri.fromFile(file),
                            screenWidth, screenHeight);
            if (uriBitmap != null) {

                int degree = MediaUtils.readPictureDegree(file.getPath());
                Logger.debug("degree", "onActivityResult degree: " + degree);
                Bitmap afterRotatedBitmap = uriBitmap;

                // 0 and 360 need no turn. Any other value, say 90, is passed to rotateBitmap
                // before the image reaches the crop view.
                if (degree != 0 && degree != 360) {
                    afterRotatedBitmap = MediaUtils.rotateBitmap(degree, afterRotatedBitmap);
                }

                // The activity is told a crop is pending and to show its controls before the image
                // goes into the crop view.
                kidActivity.setPendingIdentityCrop(true);
                kidActivity.setControlsVisible(true);
                cropView.setVisibility(View.VISIBLE);
                cropView.setImageBitmap(afterRotatedBitmap);

            } else {
                System.gc();
                CommonUtil.showShortToast(activity, getString(R.string.msg_load_error));
            }
        }

        // 1006 is the code the crop view's gallery picker was started with, and the chosen image's
        // Uri comes back in data.
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            final Uri galleryPictureUri = data.getData();
            Logger.info(TAG, "galleryPictureUri =" + galleryPictureUri);
            // A null Uri returns before any crop state has been set.
            if (galleryPictureUri == null) return;

            // Unlike the camera path, crop state is set before decoding, and the else branch below
            // undoes it if decoding fails.
            kidActivity.setPendingIdentityCrop(true);
            cropView.setVisibility(View.VISIBLE);
            kidActivity.setControlsVisible(true);

            final Bitmap uriBitmap =
                    CommonUtil.loadScaledBitmap(activity.getContentResolver(), galleryPictureUri,
                            screenWidth, screenHeight);
            if (uriBitmap != null) {

                int degree = MediaUtils.readPictureDegree(
                        MediaUtils.getRealPathFromUri(activity, galleryPictureUri));
                Logger.debug("degree", "onActivityResult degree: " + degree);
                Bitmap afterRotatedBitmap = uriBitmap;

                if (degree != 0 && degree != 360) {
                    afterRotatedBitmap = MediaUtils.rotateBitmap(degree, afterRotatedBitmap);
                }

                cropView.setImageBitmap(afterRotatedBitmap);
            } else {
                kidActivity.setPendingIdentityCrop(false);
                cropView.setVisibility(View.GONE);
                kidActivity.setControlsVisible(false);
                System.gc();
                CommonUtil.showShortToast(activity, getString(R.string.msg_load_error));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The portrait image and its option icon both open the same picker dialog.
        switch (v.getId()) {
            case R.id.portrait_option:
            case R.id.portrait_view:
                showPickerDialog();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_identity, container, false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        kidActivity = (AddNewKidActivity) activity;
        cropView = view.findViewById(R.id.croper);

        // If crop() yields a bitmap, the crop view still holds an image from before, and it is
        // cleared here.
        if (cropView.crop() != null) {
            cropView.setImageBitmap(null);
        }

        portraitView = view.findViewById(R.id.portrait_view);
        portraitOptionView = view.findViewById(R.id.portrait_option);
        nameEdit = view.findViewById(R.id.name_edit);
        // Allows at most 15 word characters: letters, digits or underscore. RegexTextWatcher
        // decides what happens to an edit that does not match.
        nameEdit.addTextChangedListener(new RegexTextWatcher("^\\w{0,15}$", nameEdit));
        nameEdit.setText(kidActivity.identityName);
        // Added after setText, so restoring identityName does not call setRelationship again.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit stores the name and passes it to setRelationship. A preset portrait
                // passes its number there instead.
                kidActivity.identityName = editable.toString();
                kidActivity.setRelationship(editable.toString());
            }
        });

        portraitView.setOnClickListener(this);
        portraitOptionView.setOnClickListener(this);

        //监听
        KidsWatchApp.getInstance().getBus().register(this);

        phoneEdit = view.findViewById(R.id.phone_edit);
        // The phone listener below is attached after this setText, so restoring dialCode does not
        // call setPhoneNumber.
        phoneEdit.setText(kidActivity.dialCode);

        // The pattern allows one optional leading plus followed by up to 19 digits.
        phoneEdit.addTextChangedListener(
                new RegexTextWatcher("^\\+?[0-9]{0,19}", phoneEdit));
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // setPhoneNumber receives the whole current text after every edit, including
                // partial numbers.
                kidActivity.setPhoneNumber(editable.toString());
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Drops the crop view's drawable so its bitmap can be collected along with the fragment.
        super.onDestroy();
        if (cropView != null) {
            cropView.setImageDrawable(null);
        }
        System.gc();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so each created view has one registration.
        KidsWatchApp.getInstance().getBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // After a view is recreated, the saved portrait path on the activity is loaded again, but
        // only if the file still exists.
        if (kidActivity.kidImagePath != null && !kidActivity.kidImagePath.isEmpty()) {
            File file = new File(kidActivity.kidImagePath);
            if (file.exists()) {
                GlideHelper.with(getContext()).load(file).asBitmap().into(portraitView);
            }
        }

        // A preset portrait is drawn only while modified is false; uploadPortrait sets it to true,
        // so an uploaded photo is not replaced by the preset.
        if (kidActivity.identityImagePath != null && !kidActivity.identityImagePath.isEmpty()
                && !kidActivity.modified) {
            portraitView.setImageDrawable(ContextCompat.getDrawable(getContext(),
                    CommonUtil.getDefaultImageRes(kidActivity.identityImagePath, false)));
        }
    }

    //领取选中通知数据
    @Subscribe
    public void receiveEvent(PortraitSelectedEvent event) {
        // The preset index is zero-based. Index 0 reaches setRelationship as "1", index 2 as "3".
        kidActivity.identityImagePath = event.portraitName;
        portraitView.setImageDrawable(ContextCompat.getDrawable(getContext(),
                CommonUtil.getDefaultImageRes(event.portraitName, false)));
        kidActivity.setRelationship(Integer.toString(event.index + 1));
    }

    /**
     * Offers camera or gallery, and each option dismisses the dialog first. The codes 1005 and
     * 1006 are the ones onActivityResult checks. Both pickers are started from the activity, so
     * their results reach this fragment only if the activity passes them on.
     */
    private void showPickerDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chooser);
        TextView takePhoto = dialog.findViewById(R.id.tv_take_photo);
        TextView pickFromGallery = dialog.findViewById(R.id.tv_pick_from_gallery);

        takePhoto.setOnClickListener(v -> {
            dialog.dismiss();
            //take photo
            CameraLauncher.launchCamera(activity, MediaUtils.createFileForUrl(
                    "temp_portrait_identity"), 1005);
        });

        pickFromGallery.setOnClickListener(v -> {
            dialog.dismiss();
            cropView.extensions().pickUsing(activity, 1006);
        });
        dialog.show();
    }


    //领取选中通知数据
    @Subscribe
    public void receiveEvent(ImageCropEvent event) {
        // Only the event named ADD_IDENTITY_CROP_IMAGE, in any letter case, is handled; other crop
        // events are ignored.
        if (event.getEventName().equalsIgnoreCase("ADD_IDENTITY_CROP_IMAGE")) {
            final Bitmap croppedImage = cropView.crop();
            // The cropped bitmap is made circular and saved before it is recycled below. A null
            // path means nothing was saved, and the upload is skipped.
            final String upLoadImage =
                    MediaUtils.saveBitmap(MediaUtils.toCircleBitmap(croppedImage), getContext());
            Logger.debug("Add-Indentity===", "upLoadImage: " + upLoadImage);

            cropView.setVisibility(View.GONE);
            kidActivity.setControlsVisible(false);
            // Recycling comes only after saveBitmap has used croppedImage.
            if (croppedImage != null) {
                croppedImage.recycle();
                cropView.setImageBitmap(null);
            }

            if (upLoadImage != null) {
                uploadPortrait(upLoadImage);
            }
        }
    }

    /**
     * Records the local path on the activity and sets modified, then shows the file in the
     * portrait at once. It then uploads the file as the multipart part "filedata". On success, the
     * returned file_id goes to setUserProfile. The loading state switched on here is switched off
     * in every callback.
     */
    private void uploadPortrait(String path) {
        File file = new File(path);

        kidActivity.kidImagePath = path;
        kidActivity.modified = true;
        kidActivity.setLoading(true);
        GlideHelper.with(getContext()).load(file).asBitmap().into(portraitView);

        ApiClient.getApi().uploadImage(new TypedFile("filedata", file),
                new BaseCallback<UploadFileResponse>(getContext(),
                        AddKidInfoFragment.class.getSimpleName()) {
                    @Override
                    public void onDataReceived(UploadFileResponse uploadFileResponse) {

                        // The callback may arrive after the fragment is detached; the calls below
                        // need it attached.
                        if (AddIdentityFragment.this.isAdded()) {
                            kidActivity.setUserProfile(
                                    uploadFileResponse.file_id);
                            kidActivity.setLoading(false);
                        }
                    }

                    @Override
                    public void handleRetrofitError(RetrofitError error) {

                        // getString needs an attached fragment, so the toast is shown only while
                        // the fragment is added.
                        if (AddIdentityFragment.this.isAdded()) {
                            CommonUtil.showShortToast(AddIdentityFragment.this.getContext(),
                                    AddIdentityFragment.this.getString(R.string.common_error));
                            kidActivity.setLoading(false);
                        }
                    }

                    @Override
                    public void onFinished() {
                        // Runs without the isAdded check, so loading is cleared even after the
                        // fragment has been detached.
                        kidActivity.setLoading(false);
                    }

                    @Override
                    public void handleErrorCode(int code, Response response) {

                        // Only code 5 is passed to the base handler. Every other code shows the
                        // generic error toast while the fragment is attached.
                        if (code != 5) {
                            if (AddIdentityFragment.this.isAdded()) {
                                CommonUtil.showShortToast(AddIdentityFragment.this.getContext(),
                                        AddIdentityFragment.this.getString(R.string.common_error));
                            }
                        } else {
                            super.handleErrorCode(code, response);
                        }

                        // Loading is cleared for every code, whether or not the fragment is still
                        // attached.
                        kidActivity.setLoading(false);
                    }
                });
    }
}
