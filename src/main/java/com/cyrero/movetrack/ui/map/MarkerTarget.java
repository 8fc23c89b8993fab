/*
 * Receives Glide bitmap loads and turns each stage into a map marker icon: the placeholder when
 * loading starts, the error drawable on failure, and the loaded bitmap when it is ready. Each
 * image is cropped to a circle by MediaUtils, drawn onto a marker background chosen by the
 * highlighted flag, scaled to 32 dp and set as the marker's icon. An exception while building an
 * icon is printed, and the marker keeps its previous icon.
 */
package com.cyrero.movetrack.ui.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.MediaUtils;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

public class MarkerTarget extends SimpleTarget<Bitmap> {
    private Marker marker;
    private boolean highlighted;

    MarkerTarget(int width, int height, Marker marker, boolean highlighted) {
        super(width, height);
        this.marker = marker;
        this.highlighted = highlighted;
    }

    /**
     * Draws on a copy of the background scaled to 116 by 116 px, places the avatar at (16, 9) px,
     * scales the whole result to a 32 dp square, and recycles the decoded background and its
     * scaled copy.
     */
    private Bitmap buildMarkerIcon(Bitmap src) {
        Bitmap back = BitmapFactory.decodeResource(KidsWatchApp.getInstance().getResources(), highlighted ? R.drawable.highlighted_marker_background : R.drawable.marker_background);
        Bitmap scaled = Bitmap.createScaledBitmap(back, 116, 116, false);
        Bitmap result = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), back.getConfig());
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(scaled, matrix, null);
        canvas.drawBitmap(src, 16.0f, 9.0f, null);
        int markerSizePx = CommonUtil.dpToPx(KidsWatchApp.getInstance().getApplicationContext(), 32.0f);
        Bitmap bitmap = Bitmap.createScaledBitmap(result, markerSizePx, markerSizePx, false);
        back.recycle();
        // createScaledBitmap returns its input when the size already matches, so this check keeps
        // the same bitmap from being recycled twice.
        if (scaled != back) {
            scaled.recycle();
        }
        return bitmap;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // The marker is read into a local before the null check; a null marker turns each callback
        // into a no-op.
        Marker local = marker;
        if (local == null) {
            return;
        }
        try {
            // The error drawable is rasterised at 80 by 80 px before the circle crop, and the
            // placeholder below is handled the same way.
            Bitmap originalBitmap = CommonUtil.drawableToBitmap(errorDrawable, 80, 80);
            originalBitmap = MediaUtils.toCircleBitmap(originalBitmap);
            Bitmap bitmap = buildMarkerIcon(originalBitmap);
            BitmapDescriptor avatar = BitmapDescriptorFactory.fromBitmap(bitmap);
            local.setIcon(avatar);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        Marker local = marker;
        if (local == null) {
            return;
        }
        try {
            Bitmap originalBitmap = CommonUtil.drawableToBitmap(placeholder, 80, 80);
            originalBitmap = MediaUtils.toCircleBitmap(originalBitmap);
            Bitmap bitmap = buildMarkerIcon(originalBitmap);
            BitmapDescriptor avatar = BitmapDescriptorFactory.fromBitmap(bitmap);
            local.setIcon(avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        Marker local = marker;
        if (local == null) {
            return;
        }
        try {
            Bitmap bitmap = buildMarkerIcon(MediaUtils.toCircleBitmap(resource));
            BitmapDescriptor avatar = BitmapDescriptorFactory.fromBitmap(bitmap);
            local.setIcon(avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
