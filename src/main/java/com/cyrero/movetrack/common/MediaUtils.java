/*
 * Portrait helpers plus a cursor reader. saveBitmap and saveBitmapForUri both name the target with
 * createFileForUrl and write it with writePng, so temp-named and URL-named portraits share the app
 * cache folder and one naming rule. toCircleBitmap and createColorCircleBitmap both end in
 * drawCircle; they differ only in whether the paint holds an image shader or a flat colour.
 * fillKidItemFromCursor leans on text and number, which turn missing columns and SQL NULLs into ""
 * and 0.
 */
package com.cyrero.movetrack.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.common.utils.PictureUtil;
import com.cyrero.movetrack.httpservice.responseBody.kidItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Portrait files and bitmaps, and the reader of a "kid" table row.
 */
public class MediaUtils {

    /**
     * Maps a URL or a temp name to "<last path segment without extension>.png" in the cache
     * folder, so a file renamed to "<file_id>.png" after an upload is found again from its URL.
     * Null or empty input gives null.
     */
    public static File createFileForUrl(String urlOrName) {
        String name = TextUtils.isEmpty(urlOrName) ? null : Uri.parse(urlOrName).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as ".x" whole. With several dots only the last
        // suffix goes, so "a.b.jpg" becomes "a.b".
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // The suffix is always .png, so "1234.jpg" and "1234.png" name the same file and the later
        // save overwrites the earlier.
        return new File(KidsWatchApp.getInstance().getCacheDir(), name + ".png");
    }

    /**
     * 0 when the path is null or the file has no rotation.
     */
    public static int readPictureDegree(String path) {
        return path == null ? 0 : PictureUtil.getExifRotation(path);
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        return PictureUtil.rotateBitmap(bitmap, degree);
    }

    /**
     * A file Uri gives its path; a content Uri its MediaStore DATA column. null when neither is
     * known.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // try-with-resources skips close for a null cursor. Any exception, such as a provider
        // without a DATA column, is logged and leaves path null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.log("MediaUtils", "getRealPathFromUri failed: " + e);
        }
        return path;
    }

    /**
     * Saves a new PNG for upload and returns its path, or null when bitmap is null or the write
     * fails.
     */
    public static String saveBitmap(Bitmap bitmap, Context context) {
        // The millisecond timestamp gives each call its own name, e.g.
        // "portrait_1500000000000.png".
        return writePng(bitmap, createFileForUrl("portrait_" + System.currentTimeMillis()));
    }

    /**
     * Saves under createFileForUrl(url). Returns the path, or "" on failure.
     */
    public static String saveBitmapForUri(Bitmap bitmap, Context context, String url) {
        // Same write as saveBitmap, but failure is reported as "" instead of null.
        String path = writePng(bitmap, createFileForUrl(url));
        return path == null ? "" : path;
    }

    private static String writePng(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.log("MediaUtils", "save bitmap failed: " + e);
            return null;
        }
    }

    /**
     * A new bitmap holding the centred square of the input cut to a circle; null gives null.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The diameter is the shorter side, e.g. a 200x300 bitmap gives a 200 px circle.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Centres the image on the square: for 200x300 the offset is (0, -50), trimming 50 px top
        // and bottom. The circle stays inside the image, so CLAMP edges are never drawn.
        matrix.setTranslate((size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        return drawCircle(size, paint);
    }

    public static Bitmap createColorCircleBitmap(int color, int size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return drawCircle(size, paint);
    }

    private static Bitmap drawCircle(int size, Paint paint) {
        // ARGB_8888 leaves the corners transparent; size must be positive or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }

    /**
     * The "age" column holds the birthday (see KidListActivity.showKids), and the coordinates are
     * set only when both are stored.
     */
    public static void fillKidItemFromCursor(Cursor cursor, kidItem item) {
        item.kid_id = text(cursor, "server_id");
        item.phone = text(cursor, "phone");
        item.relationship = text(cursor, "relationship");
        item.admin = text(cursor, "admin");
        item.profile = text(cursor, "profile");
        item.local_profile = text(cursor, "local_profile");
        item.nickname = text(cursor, "nickname");
        item.watch_number = text(cursor, "watch_number");
        item.watch_imei = text(cursor, "watch_imei");
        item.birthday = number(cursor, "age");
        item.gender = text(cursor, "gender");
        // The long is narrowed to int, so only values that fit in 32 bits survive unchanged.
        item.height = (int) number(cursor, "height");
        item.weight = (int) number(cursor, "weight");
        item.location_icon = text(cursor, "location_icon");
        item.location_desc = text(cursor, "location_desc");
        item.last_update_time = text(cursor, "last_updated_time");
        item.loc_type = (int) number(cursor, "loc_type");
        String lat = text(cursor, "location_lat");
        String lng = text(cursor, "location_lgn");
        // Both coordinates must be non-empty; otherwise item.location keeps whatever it held
        // before.
        if (!lat.isEmpty() && !lng.isEmpty()) {
            item.location = new ArrayList<>(Arrays.asList(Double.valueOf(lat), Double.valueOf(lng)));
        }
    }

    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for an absent column, so absence and SQL NULL both come back
        // as "", never null.
        String value = index < 0 ? null : cursor.getString(index);
        return value == null ? "" : value;
    }

    private static long number(Cursor cursor, String column) {
        try {
            // Works on the text form, so "42" gives 42 while "", "12.5" or any other non-integer
            // gives 0.
            return Long.parseLong(text(cursor, column));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String formatDateTime(long millis) {
        return DateFormatHelper.getDateFormat().format(new Date(millis));
    }
}
