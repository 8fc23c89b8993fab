/*
 * Lets the user set a child's portrait and nickname while adding a kid, and shares both with the
 * hosting AddNewKidActivity. Tapping the portrait opens a camera-or-gallery dialog. The returned
 * image is scaled to the screen width, turned upright and shown in a CropView. When an
 * ADD_KID_CROP_IMAGE event arrives on the app bus, the crop is cut into a circle, saved, shown and
 * uploaded, and the server's file id is passed to the activity. Name edits go to the activity as
 * they are typed, and a rebuilt view reads the name and portrait back from it.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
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
import com.cyrero.movetrack.common.j.ImageLoader;
import com.cyrero.movetrack.common.utils.CameraLauncher;
import com.cyrero.movetrack.common.utils.GlideHelper;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.responseBody.UploadFileResponse;
import com.cyrero.movetrack.ui.BaseFragment;
import com.cyrero.movetrack.view.RoundedImageView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lyft.android.scissors.CropView;
import com.squareup.otto.Subscribe;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class AddKidInfoFragment extends BaseFragment implements View.OnClickListener {

    private RoundedImageView portraitView;
    private RoundedImageView portraitEditView;
    private EditText kidNameEdit;
    private TextView tipView;
    /**
     * Comes from the "id" argument and is only used to build a preferences key in initViews.
     */
    private String kidId = "";
    private String kidName = "";
    /**
     * Comes from the "admin" argument and decides in initViews whether the portrait and name can
     * be edited.
     */
    private boolean isAdmin = false;
    private SharedPreferences preferences;
    private Dialog pickerDialog;
    /**
     * Display width in pixels, read in onCreateView. scaleBitmap caps picked images to this width.
     */
    int screenWidth;
    /**
     * Visible only while a picked image waits to be cropped. It is hidden again after cropping or
     * after a failed gallery load.
     */
    private CropView cropView;
    private AddNewKidActivity addKidActivity;
    /**
     * Local file path or remote address of the current portrait. It starts from the "portrait"
     * argument, is replaced by the saved crop, and then by the renamed file after a successful
     * upload.
     */
    private String portraitPath = "";

    private static final String TAG = AddKidInfoFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kid_info_add_layout_fragment, container, false);
        DisplayMetrics dm = new DisplayMetrics();
        // The screen width has to be known before any image is picked, because onActivityResult
        // scales with it.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // This cast means the fragment can only be hosted by AddNewKidActivity; any other host
        // throws ClassCastException here.
        addKidActivity = (AddNewKidActivity) activity;
        portraitView = view.findViewById(R.id.portrait_view);
        portraitEditView = view.findViewById(R.id.portrait_edit_view);
        kidNameEdit = view.findViewById(R.id.input_kid_name);
        tipView = view.findViewById(R.id.tip_view);
        cropView = view.findViewById(R.id.cropView);
        // Clears any image the crop view still holds, so a new view starts empty.
        if (cropView.crop() != null) {
            cropView.setImageBitmap(null);
        }
        initViews(view);
        // Registered here and unregistered in onDestroyView, so bus events reach this fragment
        // only while its views exist.
        KidsWatchApp.getInstance().getBus().register(this);
        return view;

    }

    @Override
    public void onDestroyView() {
        KidsWatchApp.getInstance().getBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != cropView) {
            // Drops the crop view's image so the fragment no longer references the bitmap once it
            // is destroyed.
            cropView.setImageDrawable(null);
        }
        System.gc();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        try{
            // Takes the name, and a blank portrait, from the activity, so when the view is rebuilt
            // it shows the name and portrait the activity still holds.
            fillFromActivity();

            if (kidName != null && kidName.length() > 0)
            {
                kidNameEdit.setText(kidName);
                kidNameEdit.setSelection(kidName.length());
            }

            // A path that names an existing local file is loaded from disk with Glide. Anything
            // else is passed to ImageLoader as a remote address. Both show the add_watch drawable
            // on error.
            if (portraitPath != null && portraitPath.length() > 0)
            {
                File imageFile = MediaUtils.createFileForUrl(portraitPath);
                if (imageFile != null && imageFile.exists())
                {
                    GlideHelper.with(getContext()).load(imageFile).asBitmap().placeholder(R.drawable.default_portrait)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).error(ContextCompat.getDrawable(getContext(), R.drawable.add_watch)).into(portraitView);
                }
                else
                {
                    ImageLoader.loadImage(portraitView, portraitPath, R.drawable.default_portrait, R.drawable.add_watch);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Subscribe
    public void receiveEvent(ValueWrapper event) {

        // Only the crop request is handled and other values are ignored. The crop is read before
        // the source bitmap is recycled and the view is cleared, so this order matters.
        if(event.getValue().equalsIgnoreCase("ADD_KID_CROP_IMAGE")){

            Bitmap bitmap = cropView.crop();
            Bitmap circleBitmap = MediaUtils.toCircleBitmap(bitmap);
            // saveBitmap returns the saved file's path, or null, in which case nothing is
            // uploaded.
            String upLoadImage = MediaUtils.saveBitmap(circleBitmap, getContext());
            Logger.debug("Add-Info===","upLoadImage: "+upLoadImage);
            // The crop UI closes whether or not the save worked.
            cropView.setVisibility(View.GONE);
            addKidActivity.setControlsVisible(false);
            if(bitmap!=null){
                bitmap.recycle();
                cropView.setImageBitmap(null);
            }
            if(upLoadImage!=null){
                uploadPortrait(upLoadImage);
            }
        }

    }

    private void initViews(View innerView) {
        preferences = PreferenceManager.getDefaultSharedPreferences(activity
                .getApplicationContext());
        Bundle args = getArguments();
        // The fragment expects arguments carrying "portrait", "admin" and "id"; without arguments,
        // args is null and this line throws.
        portraitPath = args.getString("portrait");
        isAdmin = args.getBoolean("admin");
        kidId = args.getString("id");
        int mUnitId = preferences.getInt("unit" + kidId, 1);
        portraitView.setOnClickListener(this);
        portraitEditView.setOnClickListener(this);
        try{
            // On first creation kidName is still empty, because fillFromActivity only runs later
            // in onViewStateRestored. It has a value here only if this fragment instance already
            // went through that step.
            if (kidName != null && kidName.length() > 0) {
                kidNameEdit.setText(kidName);
                Logger.info("mInputKidName", "name =" + kidName);
                kidNameEdit.setSelection(kidName.length());
            }

            // Admins get an editable portrait and name. Others see them read-only with the edit
            // badge hidden. The tip stays hidden in both cases.
            if (isAdmin) {
                tipView.setVisibility(View.GONE);
                portraitView.setEnabled(true);
                portraitEditView.setVisibility(View.VISIBLE);
                kidNameEdit.setEnabled(true);
            } else {
                portraitView.setEnabled(false);
                portraitEditView.setVisibility(View.GONE);
                portraitView.setClickable(false);
                kidNameEdit.setEnabled(false);
                kidNameEdit.setFocusable(false);
                tipView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Each edit is sent to the activity straight away, so the activity receives the name as it
        // is typed; fillFromActivity later reads it back through nickname.
        kidNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                addKidActivity.setNickname(editable.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.portrait_edit_view:
                showPickerDialog();
            break;
        case R.id.portrait_view:
                showPickerDialog();
            break;
        default:
            break;
        }
    }

    private void showPickerDialog() {
        // A new dialog is built on every tap, and each choice dismisses it before launching.
        pickerDialog = new Dialog(activity);
        pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pickerDialog.setContentView(R.layout.sigle_picture_picker_dialog);
        TextView cameraTextView = pickerDialog
                .findViewById(R.id.camera_select);
        TextView galleryTextView = pickerDialog
                .findViewById(R.id.photos_select);
        cameraTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();
                // The file built from temp_portrait_kidinfo is given to the camera launcher with
                // request code 1001. onActivityResult rebuilds the same file name to read the
                // photo back.
                CameraLauncher.launchCamera(activity,
                        MediaUtils.createFileForUrl("temp_portrait_kidinfo"), 1001);
            }
        });

        galleryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();
                // Gallery picks come back under request code 1003.
                cropView.extensions().pickUsing(activity, 1003);
            }
        });

        pickerDialog.show();
    }

    /**
     * The name always comes from the activity, which holds the latest edit. For the portrait, null
     * and empty count as blank, and a path the fragment already holds is never overwritten.
     */
    private void fillFromActivity() {
        kidName = addKidActivity.nickname;

        if (portraitPath == null || portraitPath.length() <= 0)
            portraitPath = addKidActivity.portraitUrl;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Camera result: the photo is read from the temp file, turned upright, scaled and shown
        // for cropping. If loading fails, the error is only logged and the crop UI is left
        // unchanged.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            File tempPortrait = MediaUtils.createFileForUrl("temp_portrait_kidinfo");
            Bitmap bitmap = null;
            try
            {
                bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.fromFile(tempPortrait));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if(bitmap != null)
            {
                int degree = MediaUtils.readPictureDegree(tempPortrait.getPath());
                Logger.debug("degree", "onActivityResult degree: " + degree);
                Bitmap curBitmap = bitmap;
                // Readings of 0 and 360 degrees need no turn. Any other reading is applied before
                // scaling.
                if(degree != 0 && degree != 360)
                    curBitmap = MediaUtils.rotateBitmap(degree, bitmap);
                Bitmap scaledBitmap = scaleBitmap(curBitmap, screenWidth);

                // The pending-crop flag, the activity's controls and the crop view are switched on
                // together, so they stay in step.
                addKidActivity.setPendingKidCrop(true);
                addKidActivity.setControlsVisible(true);
                cropView.setVisibility(View.VISIBLE);
                cropView.setImageBitmap(scaledBitmap);
            }
        }

        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            Uri galleryPictureUri = data.getData();
            Logger.info(TAG, "galleryPictureUri =" + galleryPictureUri);
            // A result without a data URI is ignored.
            if(galleryPictureUri == null){
                return;
            }
            // Unlike the camera path, the crop UI is shown before the image loads, and the catch
            // block below undoes this on failure.
            addKidActivity.setPendingKidCrop(true);
            cropView.setVisibility(View.VISIBLE);
            addKidActivity.setControlsVisible(true);
            Bitmap galleryBitmap = null;
            try
            {
                galleryBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), galleryPictureUri);
                if(galleryBitmap == null) return;
                Bitmap scaledBitmap = scaleBitmap(galleryBitmap, screenWidth);
                // scaleBitmap returns the same object when it does not scale. The original is
                // therefore recycled only when a separate scaled copy exists, because recycling a
                // shared object would leave nothing to show.
                if(galleryBitmap != scaledBitmap)
                    galleryBitmap.recycle();
                // The rotation is read from the file behind the URI. Unlike the camera path, it is
                // applied after scaling.
                String fileUrl = MediaUtils.getRealPathFromUri(activity, galleryPictureUri);
                int galleryDegree = MediaUtils.readPictureDegree(fileUrl);
                Logger.debug("degree", "onActivityResult degree: " + galleryDegree);
                Bitmap curBitmap = scaledBitmap;
                if(galleryDegree != 0 && galleryDegree != 360)
                {
                    curBitmap = MediaUtils.rotateBitmap(galleryDegree, scaledBitmap);
                }
                cropView.setImageBitmap(curBitmap);
            }
            catch (Exception e)
            {
                // Any failure clears the pending-crop flag, hides the crop view and the controls,
                // and tells the user the picture could not be set.
                e.printStackTrace();
                addKidActivity.setPendingKidCrop(false);
                cropView.setVisibility(View.GONE);
                addKidActivity.setControlsVisible(false);
                System.gc();
                CommonUtil.showShortToast(activity, getString(R.string.set_picture_failed));
            }
        }
    }

    private void uploadPortrait(String upLoadImage) {

        // The activity and the preview get the local file before the upload starts, so the new
        // portrait shows at once even if the upload later fails.
        addKidActivity.portraitUrl = upLoadImage;
        final File portraitFile = new File(upLoadImage);
        GlideHelper.with(getContext()).load(portraitFile).asBitmap().placeholder(R.drawable.default_portrait).diskCacheStrategy(DiskCacheStrategy.ALL).into(portraitView);
        portraitPath = upLoadImage;
        addKidActivity.setLoading(true);
        // Wraps the saved file as the body of the uploadImage request.
        TypedFile typedFile = new TypedFile("filedata", portraitFile);

        ApiClient.getApi().uploadImage(typedFile, new BaseCallback<UploadFileResponse>(getContext(),
                AddKidInfoFragment.class.getSimpleName()) {
            @Override
            public void onDataReceived(UploadFileResponse data) {
                // Callbacks can arrive after the fragment is detached, and the isAdded checks keep
                // them from using a context that is gone.
                if (isAdded()) {
                    addKidActivity.setPortraitId(data.file_id);
                    // The saved file is renamed to "<file_id>.png" in the same folder, and the
                    // stored paths follow it.
                    File renamedFile = new File(portraitFile.getParent(), data.file_id + ".png");
                    // If the rename fails, the stored paths keep the old name, but the file id has
                    // already been passed to the activity.
                    if (portraitFile.renameTo(renamedFile))
                        portraitPath = addKidActivity.portraitUrl = renamedFile.getPath();
                    addKidActivity.setLoading(false);
                    CommonUtil.showShortToast(getContext(), getContext().getString(R.string.portrait_changed_succeeded));
                }
            }

            @Override
            public void handleRetrofitError(RetrofitError retrofitError) {
                if(isAdded()){
                    CommonUtil.showShortToast(getContext(), getString(R.string.change_portrait_failed));
                    addKidActivity.setLoading(false);
                }
            }

            @Override
            public void onFinished() {
                // Turns loading off without an isAdded check, because it only touches the
                // activity.
                addKidActivity.setLoading(false);
            }

            @Override
            public void handleErrorCode(int errorCode, Response response) {
                // Code 5 goes to the base handler; every other code shows the change-failed toast
                // while the fragment is attached.
                if (errorCode != 5)
                {
                    if(isAdded()){
                        CommonUtil.showShortToast(getContext(), getString(R.string.change_portrait_failed));
                    }
                }else{
                    super.handleErrorCode(errorCode, response);
                }
                addKidActivity.setLoading(false);
            }
        });

    }

    /**
     * 缩放图片
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int screenWidth) {
        Bitmap newBitmap;
        // Scales down only when both sides exceed screenWidth, and keeps the aspect ratio using
        // integer math. For example, 2000x1500 at 1080 gives a height of 1500*1080/2000 = 810, so
        // the result is 1080x810. A 1000x3000 image comes back as the same object because its
        // width is not over 1080.
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        if (sourceWidth > screenWidth && sourceHeight > screenWidth)
        {
            int newHeight = sourceHeight * screenWidth / sourceWidth;
            newBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, newHeight, true);
            return newBitmap;
        }
        else
        {
            return bitmap;
        }
    }
}
