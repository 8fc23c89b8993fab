/*
 * Glide target that turns each image stage into a map marker and puts it in the given ImageView.
 * The stages are the placeholder when loading starts, the error drawable when loading fails, and
 * the loaded bitmap when it is ready. Each callback crops its image to a circle with
 * MediaUtils.toCircleBitmap, then createMarkerBitmap places it inside the watch-marker frame. A
 * null ImageView makes every callback do nothing. An exception is printed and leaves the view as
 * it was.
 */
package com.cyrero.movetrack.ui.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.MediaUtils;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class MarkerBitmapTarget extends SimpleTarget<Bitmap> {

    private ImageView imageView;

    public MarkerBitmapTarget(int w, int h, ImageView img) {
        super(w, h);
        imageView = img;
    }

    /**
     * Decodes the frame, scales it to 116×116 px, and copies it onto a new bitmap of that size in
     * the frame's config. It then draws the avatar on top and scales the result to 32 dp in
     * pixels.
     */
    private Bitmap createMarkerBitmap(Bitmap avatarBitmap) {
        Bitmap markerFrame = BitmapFactory.decodeResource(KidsWatchApp.getInstance().getResources(), R.drawable.map_watch_marker);
        Bitmap roundMarkerBitmap = Bitmap.createScaledBitmap(markerFrame, 116, 116, false);
        Bitmap mutableBitmap = Bitmap.createBitmap(roundMarkerBitmap.getWidth(), roundMarkerBitmap.getHeight(),
                markerFrame.getConfig());
        final Canvas canvas = new Canvas(mutableBitmap);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(roundMarkerBitmap, matrix, null);
        // The avatar is drawn at its own size with its top-left corner at (18, 9). An 80×80 avatar
        // covers x 18–98 and y 9–89 of the 116-px frame.
        canvas.drawBitmap(avatarBitmap, 18, 9, null);

        int markerSizePx = CommonUtil.dpToPx(KidsWatchApp.getInstance().getApplicationContext(), 32.0f);

        Bitmap outputBitmap = Bitmap.createScaledBitmap(mutableBitmap, markerSizePx, markerSizePx, false);
        // Bitmap.createScaledBitmap can return its source when the size already matches, so the
        // scaled frame is recycled only when it is a separate object.
        markerFrame.recycle();
        if (roundMarkerBitmap != markerFrame) roundMarkerBitmap.recycle();
        return outputBitmap;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {

        if (imageView == null) return;
        try {
            // Turns the error drawable into an 80×80 bitmap before cropping, so there is something
            // to show when loading fails.
            Bitmap avatarBitmap = MediaUtils.toCircleBitmap(CommonUtil.drawableToBitmap(errorDrawable,80,80));
            Bitmap outputBitmap = createMarkerBitmap(avatarBitmap);
            if (outputBitmap != null) imageView.setImageBitmap(outputBitmap);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    @Override
    public void onLoadStarted(Drawable placeholder) {

        if (imageView == null) return;
        try {
            // Uses the same 80×80 conversion for the placeholder, so a marker shows while the real
            // image loads.
            Bitmap avatarBitmap = MediaUtils.toCircleBitmap(CommonUtil.drawableToBitmap(placeholder,80,80));
            Bitmap outputBitmap = createMarkerBitmap(avatarBitmap);
            if (outputBitmap != null) imageView.setImageBitmap(outputBitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

        if (imageView == null) return;

        try {
            // The loaded resource is already a bitmap, so it is cropped without the 80×80
            // conversion.
            Bitmap avatarBitmap = MediaUtils.toCircleBitmap(resource);
            Bitmap outputBitmap = createMarkerBitmap(avatarBitmap);

            if (outputBitmap != null) {
                imageView.setImageBitmap(outputBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
