/*
 * Screen for editing one family member: name, phone, avatar, and the transfer and unbind actions.
 * setMember must be called before the view is built, because updateViews reads the member about
 * 100 ms after inflation. Changes leave as FamilyOperation events on the app bus, each with an
 * action code: 3 for save, 5 from the emergency button, 0 after a confirmed unbind and 1 after a
 * confirmed transfer. A new avatar is taken with the camera or picked from the gallery and shown
 * in a CropView. A crop event then scales and saves the cropped image in the background, uploads
 * it, and saves the member on success.
 */
package com.cyrero.movetrack.ui.familyNumbers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.cyrero.movetrack.ui.dialog.InfoDialog;
import com.cyrero.movetrack.ui.dialog.LoadingDialog;
import com.cyrero.movetrack.ui.helper.ContextHelper;
import com.cyrero.movetrack.ui.kidInfo.ValueWrapper;
import com.cyrero.movetrack.view.RoundedImageView;
import com.lyft.android.scissors.CropView;
import com.squareup.otto.Subscribe;

import java.io.File;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class FamilyEditFragment extends BaseFragment implements View.OnClickListener, InfoDialog.InfoCallback {

    /**
     * Working member, built from the one passed to setMember; every edit on this screen is written
     * into it before it is posted.
     */
    private FamilyNumber member;
    /**
     * With a member of type 1, this decides whether the transfer and unbind buttons are shown and
     * wired.
     */
    private boolean isEditable;
    private EditText nameInput;
    private ImageButton clearButton;
    private RoundedImageView avatarView;
    private TextView numberView;
    private TextView phoneInput;
    private Button transferAdminButton;
    private Button unbindButton;
    /**
     * Records which button opened the confirmation dialog, so onResult knows which action the user
     * answered; it is cleared after each result.
     */
    private Button pendingButton = null;
    /**
     * Created lazily by showProgressDialog and set back to null on dismissal, so the next show
     * builds a new dialog.
     */
    private LoadingDialog progressDialog;
    /**
     * Country dialing prefix. The phone field shows it when the member has no phone, and
     * saveMember treats a field holding only this prefix as an empty phone.
     */
    private String dialCode;
    /**
     * Name handed to the name editor. It starts as the member's relationship and is replaced
     * through setDisplayName.
     */
    private String displayName;
    /**
     * Display width in pixels, used as the scaling limit for photos before they are put in the
     * crop view.
     */
    private int screenWidth;
    /**
     * Position of the member in the caller's list, sent back in every FamilyOperation.
     */
    private int memberIndex;
    private CropView cropView;

    // Fills the views shortly after the layout has been inflated.
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateViews();
        }
    };

    /**
     * Starts a task only while it is still PENDING, so a task that is running or finished is never
     * executed a second time. From Honeycomb on it uses the thread pool, so the task runs
     * alongside other AsyncTasks instead of queuing behind them on the serial default executor.
     */
    @SuppressLint("NewApi")
    private void executeTask(AsyncTask task) {
        if (task != null && task.getStatus() == AsyncTask.Status.PENDING) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                task.execute();
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_family_edit, container, false);
        // The message content is ignored; handleMessage only calls updateViews, once the views
        // below have been found.
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(1), 100);
        dialCode = KidsWatchApp.getInstance().getDialCode();
        LinearLayout layout = view.findViewById(R.id.wrap_layout);
        layout.setVisibility(View.GONE);
        DisplayMetrics dm = new DisplayMetrics();
        // The screen width comes from the hosting activity's default display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        nameInput = view.findViewById(R.id.family_edit_name);
        // updateViews removes this listener and the phone one when the member has a number.
        nameInput.setOnClickListener(this);
        view.findViewById(R.id.family_edit_emergency).setOnClickListener(this);
        clearButton = view.findViewById(R.id.family_edit_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.verbose("FamilyEditFragment", "family_edit_btn onClick");
                // Moves the cursor to the end of the name field and gives it focus.
                nameInput.setSelection(nameInput.getText().length());
                nameInput.requestFocus();
            }
        });
        avatarView = view.findViewById(R.id.family_edit_avatar);
        numberView = view.findViewById(R.id.family_edit_number);
        phoneInput = view.findViewById(R.id.family_edit_phone);
        phoneInput.setText(dialCode);
        phoneInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in the member: updateViews refills the name field from it on return.
                member.setRelationship(nameInput.getText().toString());
                ((FamilyActivity) activity).showPhoneEdit();
            }
        });



        transferAdminButton = view.findViewById(R.id.family_edit_delete);
        unbindButton = view.findViewById(R.id.family_edit_unbind);
        cropView = view.findViewById(R.id.crop_view);
        cropView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * The camera result reads the shared temp file; the gallery result reads the returned Uri.
     * Both rotate by the stored orientation, scale down to screen width and load the result into
     * the crop view. On a decoding error or out-of-memory error a toast is shown and nothing is
     * loaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("FamilyEditFragment", "IDENTITY_TAKE_PHOTO_REQUEST");
        // Request code 0: photo taken with the camera
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Same file name that showPhotoPickerDialog passes to the camera, so this opens the
            // photo just taken.
            File fileForUrl = MediaUtils.createFileForUrl("temp_portrait_family");
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.fromFile(fileForUrl));
            } catch (Exception e) {
                e.printStackTrace();
                System.gc();
                CommonUtil.showShortToast(activity, getString(R.string.picture_cant_use));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                CommonUtil.showShortToast(activity, getString(R.string.picture_cant_use));
            }
            if (bitmap != null) {
                int degree = MediaUtils.readPictureDegree(fileForUrl.getPath());
                Logger.debug("degree", "onActivityResult degree: " + degree);
                Bitmap scaledBitmap = bitmap;
                // A degree of 0 or 360 needs no turn. Here the photo is rotated first and scaled
                // after, while the gallery path scales first and rotates after.
                if (!(degree == 0 || degree == 360)) {
                    scaledBitmap = MediaUtils.rotateBitmap(degree, bitmap);
                }
                scaledBitmap = scaleBitmap(scaledBitmap, screenWidth);
                cropView.setVisibility(View.VISIBLE);
                cropView.setImageBitmap(scaledBitmap);
            }
        }

        // Request code 1: image picked from the gallery
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A result with no Uri does nothing; it returns before the crop view is made visible.
            Uri imageFileUri = data.getData();
            if (imageFileUri == null) {
                return;
            }
            cropView.setVisibility(View.VISIBLE);
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageFileUri);

                if (bitmap == null) {
                    return;
                }
                Bitmap scaledBitmap = scaleBitmap(bitmap, screenWidth);
                int degree = MediaUtils.readPictureDegree(MediaUtils.getRealPathFromUri(activity, imageFileUri));
                Logger.debug("degree", "onActivityResult degree: " + degree);
                if (!(degree == 0 || degree == 360)) {
                    scaledBitmap = MediaUtils.rotateBitmap(degree, scaledBitmap);
                }
                // Recycles the decoded original only when scaling or rotation made a new bitmap;
                // scaleBitmap returns the same object for small images.
                if (bitmap != scaledBitmap) {
                    bitmap.recycle();
                }
                cropView.setImageBitmap(scaledBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                cropView.setVisibility(View.GONE);
                System.gc();
                CommonUtil.showShortToast(activity, getString(R.string.picture_cant_use));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                cropView.setVisibility(View.GONE);
                CommonUtil.showShortToast(activity, getString(R.string.picture_cant_use));
            }
        }
    }

    /**
     * Runs only between onResume and onPause, while the fragment is registered on the bus. The
     * crop is taken on the calling thread; scaling and saving happen in the background task.
     */
    @Subscribe
    public void receiveEvent(ValueWrapper event) {
        if (event.getValue().equalsIgnoreCase("ADD_IDENTITY_CROP_IMAGE")) {
            final Bitmap cropped = cropView.crop();
            executeTask(new AsyncTask<Object, Object, String>() {

                @Override
                protected void onPostExecute(String filePath) {
                    super.onPostExecute(filePath);
                    // The crop view is hidden whether or not saving worked, and the cropped bitmap
                    // is freed once its file exists.
                    cropView.setVisibility(View.GONE);
                    if (cropped != null) {
                        cropped.recycle();
                    }
                    // A null path means saving failed; a detached fragment uploads nothing either.
                    // No upload starts, so the progress dialog is closed here instead.
                    if (filePath != null && isAdded()) {
                        uploadPortrait(filePath);
                    }
                    else {
                        dismissProgressDialog();
                    }
                    // Actions are turned back on here whether the upload started or not.
                    if (activity instanceof FamilyActivity) {
                        ((FamilyActivity) activity).setActionEnabled(true);
                    }
                }

                @Override
                protected String doInBackground(Object... params) {
                    // Returns cropped itself when either side is 480 or less; no crop saves nothing.
                    Bitmap bitmap = cropped == null ? null : scaleBitmap(cropped, 480);
                    String filePath = MediaUtils.saveBitmap(bitmap, getContext());
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    return filePath;
                }

            });
        }
    }


    /**
     * Shows the local file in the avatar at once, before the server answers. The file is sent as
     * the part named "filedata". A success stores the returned id and URL in the member and saves
     * it. Any reply that reaches the other handlers puts the default avatar for the member's
     * relationship back in place.
     */
    private void uploadPortrait(String filePath) {
        File uploadFile = new File(filePath);

        // Instantly display uploaded img.
        GlideHelper.with(getContext()).load(uploadFile).asBitmap().into(avatarView);

        ApiClient.getApi().uploadImage(
                new TypedFile("filedata", uploadFile),
                new BaseCallback<UploadFileResponse>(getContext(), FamilyEditFragment.class.getSimpleName()) {
                    @Override
                    public void onDataReceived(UploadFileResponse data) {
                        if (isAdded()) {
                            // saveMember posts action 3 only when the phone field holds a valid
                            // number. Either way, the progress dialog is closed next.
                            member.setProfile(data.file_id);
                            member.setProfileUrl(data.file_url);
                            saveMember();
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFinished() {
                        if (isAdded()) {
                            CommonUtil.showShortToast(getContext(), getString(R.string.upload_portrait_failed));
                            GlideHelper.with(getContext()).load(CommonUtil.getDefaultImageRes(member.getRelationship(), false)).asBitmap().into(avatarView);
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void handleErrorCode(int errorCode, Response response) {
                        // Dropped once the fragment is detached, like the other replies. Error code
                        // 5 is left to the base callback. Every other code shows the upload-failed
                        // toast here.
                        if (!isAdded()) return;
                        if (errorCode != 5) {
                            CommonUtil.showShortToast(getContext(), getString(R.string.upload_portrait_failed));
                        }
                        else {
                            super.handleErrorCode(errorCode, response);
                        }
                        GlideHelper.with(getContext()).load(CommonUtil.getDefaultImageRes(member.getRelationship(), false)).asBitmap().into(avatarView);
                        dismissProgressDialog();
                    }
                });
    }

    @Override
    public void onResume() {
        // Registering in onResume and unregistering in onPause pairs the two calls, so crop events
        // reach the fragment only while it is in the foreground.
        super.onResume();
        KidsWatchApp.getInstance().getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        KidsWatchApp.getInstance().getBus().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Uses the phone field's window token; any view in the same window would do.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.family_edit_delete) {
            // Transfer needs a member number. Without one, only a toast is shown and no dialog
            // opens.
            if (member.getUsername() == null || member.getUsername().isEmpty()) {
                CommonUtil.showShortToast(getContext(), getString(R.string.error_no_number));
                return;
            }
            // The dialog reports back through onResult, with this fragment as the callback.
            pendingButton = transferAdminButton;
            InfoDialog.getInstance(getContext()).showMessage(
                getContext().getString(R.string.remove_title),
                getContext().getString(R.string.remove_bind),
                FamilyEditFragment.this);
        }
        else if (v.getId() == R.id.family_edit_unbind) {
            pendingButton = unbindButton;
            InfoDialog.getInstance(getContext()).showMessage(
                getContext().getString(R.string.unbind_title),
                getContext().getString(R.string.unbind_message),
                FamilyEditFragment.this);
        }
        else if (v.getId() == R.id.family_edit_name) {
            ((FamilyActivity)activity).showUserNameEdit(displayName);
            new ContextHelper(getContext());

        }

        else if (v.getId() == R.id.family_edit_avatar) {
                showPhotoPickerDialog();
        }
        else if (v.getId() == R.id.family_edit_emergency) {
            // Stores the name text typed so far in the member before the member is posted with
            // action 5.
            member.setRelationship(nameInput.getText().toString());
            KidsWatchApp.getInstance().getBus().post(new FamilyOperation(memberIndex, member, 5));
        }
    }

    /**
     * Photo source dialog with no title. The camera uses request code 0 and the shared temp file,
     * and the gallery uses request code 1; onActivityResult checks these same two codes.
     */
    private void showPhotoPickerDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_photo_picker);
        TextView btnTakePhoto = dialog.findViewById(R.id.btn_take_photo);
        TextView btnSelectPhoto = dialog.findViewById(R.id.btn_select_photo);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The camera writes into the temp file that onActivityResult reads back for
                // request code 0.
                CameraLauncher.takePhoto(activity, MediaUtils.createFileForUrl("temp_portrait_family"),
                    0);
            }
        });

        btnSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The CropView extension opens the picker and sends the result back to
                // onActivityResult with request code 1.
                cropView.extensions().pickUsing(activity, 1);
            }
        });
        dialog.show();
    }

    /**
     * Transfer and unbind are offered only when editing is allowed and the member type is 1. A
     * member with a number also loses the name and phone click handlers.
     */
    private void updateViews() {
        // Runs about 100 ms after inflation, from uiHandler. The avatar always opens the photo
        // picker.
        avatarView.setOnClickListener(this);
        if (isEditable && member.getType() == 1) {
            transferAdminButton.setVisibility(View.VISIBLE);
            unbindButton.setVisibility(View.VISIBLE);
            transferAdminButton.setOnClickListener(this);
            unbindButton.setOnClickListener(this);
            // Once the member has a number, tapping the name or phone no longer opens their
            // editors.
            if (member.getUsername() != null && !member.getUsername().isEmpty()) {
                nameInput.setOnClickListener(null);
                phoneInput.setOnClickListener(null);
            }
        }
        else {

            transferAdminButton.setVisibility(View.GONE);
            unbindButton.setVisibility(View.GONE);
            transferAdminButton.setOnClickListener(null);
            unbindButton.setOnClickListener(null);
        }

        if (member == null) {
            return;
        }

        // An empty relationship shows the default name text in place of a blank field.
        if (member.getRelationship().isEmpty()) {
            nameInput.setText(getString(R.string.default_my_name));
        }
        else {
            nameInput.setText(member.getRelationship());
        }

        // A remote avatar uses the avatar drawable as placeholder and error image; without a URL
        // the drawable itself is shown.
        if (member.getProfileUrl() != null && !member.getProfileUrl().isEmpty()) {
            Logger.verbose("FamilyEditFragment", "getProfileUrl: " + member.getProfileUrl());
            ImageLoader.loadImageTarget(getContext().getApplicationContext(), avatarView,
                    member.getProfileUrl(), R.drawable.avatar, R.drawable.avatar);
        }
        else {
            GlideHelper.with(getContext()).load(R.drawable.avatar).asBitmap().into(avatarView);
        }

        numberView.setText(member.getUsername());
        // With a null or empty phone the field shows only the dialing prefix, which saveMember
        // later reads as no phone.
        if (member.getPhone() != null && member.getPhone().length() > 0) {
            phoneInput.setText(member.getPhone());
        }
        else {
            phoneInput.setText(dialCode);
        }
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });
    }

    /**
     * Must be called before the view is created. Here displayName keeps the relationship the
     * member started with, and idx goes into every FamilyOperation this screen posts.
     */
    public void setMember(FamilyNumber number, int idx, boolean canEdit) {
        this.member = new FamilyNumber(number);
        this.displayName = number.getRelationship();
        this.memberIndex = idx;
        this.isEditable = canEdit;
    }

    /**
     * Posts the edited member as action 3. Nothing is posted, and false returned, when the phone
     * is invalid.
     */
    public boolean saveMember() {
        String phone = phoneInput.getText().toString();
        // A field holding only the dialing prefix counts as no phone, which is allowed.
        if (phone.equals(dialCode)) phone = "";
        // matches() tests the whole string: an optional plus sign and then 4 to 19 digits. For
        // example "+85212345678" passes, while "123" (too short) or "12-34" (a dash) shows the
        // toast and returns false.
        if (!phone.matches("^\\+?[0-9]{4,19}") && !phone.isEmpty()) {
            CommonUtil.showShortToast(getContext(), getString(R.string.invalid_phone_num));
            return false;
        }
        // The number comes from the read-only number view, so it is the member's existing
        // username.
        member.setUsername(numberView.getText().toString());
        member.setRelationship(nameInput.getText().toString());
        member.setPhone(phone);
        // A member of type 2 is saved as type 1; other types are kept as they are.
        if (member.getType() == 2) {
            member.setType(1);
        }
        KidsWatchApp.getInstance().getBus().post(new FamilyOperation(memberIndex, member, 3));
        return true;
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getContext());
        }
        progressDialog.show();
        Logger.info("showProgressDlg", "  time :" + SystemClock.elapsedRealtime());
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Only flag 0 acts: it posts action 0 for unbind or action 1 for transfer, then closes the
     * edit screen. Any other flag just clears the pending button.
     */
    @Override
    public void onResult(int flag) {
        if (pendingButton == unbindButton) {
            if (flag == 0) {
                KidsWatchApp.getInstance().getBus().post(new FamilyOperation(memberIndex, member, 0));
                ((FamilyActivity)activity).closeFamilyEdit();
            }
        }
        else if (pendingButton == transferAdminButton) {
            if (flag == 0) {
                KidsWatchApp.getInstance().getBus().post(new FamilyOperation(memberIndex, member, 1));
                ((FamilyActivity)activity).closeFamilyEdit();
            }
        }
        pendingButton = null;
    }

    /**
     * Called by the name editor. The display name, the field and the member are all updated, so
     * updateViews shows the same name later.
     */
    public void setDisplayName(String param) {
        displayName = param;
        nameInput.setText(param);
        member.setRelationship(param);
    }

    public boolean isCropVisible() {
        return cropView.getVisibility() == View.VISIBLE;
    }

    /**
     * Calling this with no dialog open does nothing. Because the field is cleared, a second call
     * after a dismissal also does nothing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog = null;
        }
    }

    /**
     * Scales only when both sides are larger than size: the width becomes size and the height
     * keeps the ratio in integer math. For example, 1080x1920 with size 480 gives 480x853
     * (1920*480/1080 = 853.3, truncated). A 600x400 image is returned unchanged, because 400 is
     * not more than 480.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int size) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > size && height > size) {
            return Bitmap.createScaledBitmap(bitmap, size, height * size / width, true);
        }
        return bitmap;
    }

    /**
     * Called by the phone editor. Sets both the field and the member, so the new phone is checked
     * on the next saveMember.
     */
    public void setPhone(String param) {
        phoneInput.setText(param);
        member.setPhone(param);
    }
}
