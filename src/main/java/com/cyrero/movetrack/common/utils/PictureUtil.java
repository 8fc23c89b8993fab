/*
 * Helpers for photo files: reading the EXIF orientation as degrees, decoding a downsampled bitmap,
 * and rotating a bitmap while releasing the source. decodeSampled and getExifRotation take the
 * same file path, and their results match rotateBitmap's two arguments.
 */
package com.cyrero.movetrack.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class PictureUtil {
    public static int getExifRotation(String filepath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees. Flipped, transposed and unknown
            // orientations, and read errors, all give 0.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static Bitmap decodeSampled(String filepath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        BitmapFactory.decodeFile(filepath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        Logger.info("PictureUtil", "revitionImage,w:" + w);
        Logger.info("PictureUtil", "revitionImage,h:" + h);
        int ww = 720;//图片宽高
        int hh = 1080;

        int be = 1;
        // The longer side is compared against 720 for landscape or 1080 for portrait. A 4000x3000
        // photo gives round(4000/720) = 6, while a square photo keeps 1 whatever its size.
        if (w > h && w > ww) {
            be = Math.round((float) w / (float) ww);
        } else if (w < h && h > hh) {
            be = Math.round((float) h / (float) hh);
        }
        if (be <= 0)
            be = 1;
        // The decoder treats the sample size as a power of two and may round it down, so a value
        // of 6 decodes at one quarter of each side.
        newOpts.inSampleSize = be;//设置缩放比例
        Logger.info("PictureUtil", "revitionImage,be:" + be);
        //重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false

        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;

        // RGB_565 uses two bytes per pixel and has no alpha channel. The result is null if the
        // file cannot be decoded.
        return BitmapFactory.decodeFile(filepath, newOpts);
    }

    /**
     * The input bitmap is recycled whenever a new rotated bitmap is returned, so callers must use
     * only the return value. On OutOfMemoryError the input comes back unrotated.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix m = new Matrix();
        m.postRotate(degree);
        Bitmap ans = null;
        try {
            ans = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            // fall back to the unrotated bitmap
        }
        if (null == ans) {
            ans = bitmap;
        }
        // createBitmap may hand back the same object when nothing changes, as with a zero-degree
        // rotation; this check keeps that bitmap from being recycled.
        if (bitmap != ans) {
            bitmap.recycle();
        }
        return ans;
    }
}
