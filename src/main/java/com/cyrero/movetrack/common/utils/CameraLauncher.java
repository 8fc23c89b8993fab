/*
 * Sends an image-capture intent that tells the camera app to write into the caller's file. The
 * file is exposed as a FileProvider content Uri, or as a file Uri before API 24. launchCamera and
 * takePicture are the same call.
 */
package com.cyrero.movetrack.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.cyrero.movetrack.R;

import java.io.File;

/**
 * Starts the camera app writing its photo to the given file. The result comes back to the
 * activity with the request code.
 */
public class CameraLauncher {
    public static void takePhoto(Activity activity, File file, int requestCode) {
        // From API 24 a file:// Uri may not leave the app, so the FileProvider grants access.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), file)
                : Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grants let the camera app write through the content Uri. The file must sit under a
        // path the provider is configured for, or getUriForFile throws.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchCamera(Activity activity, File file, int requestCode) {
        takePhoto(activity, file, requestCode);
    }

    public static void takePicture(Activity activity, File file, int requestCode) {
        takePhoto(activity, file, requestCode);
    }
}
