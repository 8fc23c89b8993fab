/*
 * Loads remote or local images into ImageView widgets through Glide as bitmaps, with placeholder
 * and error drawables and full disk caching. It also scales bundled drawable resources to exact
 * pixel sizes. loadImage goes through buildRequest, which binds requests to the application
 * context, while loadImageTarget drives the view through its own target.
 */
package com.cyrero.movetrack.common.j;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.GlideHelper;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageLoader {

    /**
     * Does nothing when buildRequest returns null; otherwise Glide fills the view asynchronously.
     */
    public static void loadImage(ImageView imageView, String imageUrl, int placeholder, int errorImage) {

        BitmapRequestBuilder<?, Bitmap> request = buildRequest(imageView.getContext()
                .getApplicationContext(), imageUrl, placeholder, errorImage);

        if (request == null) {
            return;
        }
        request.into(imageView);
    }

    public static void loadImageTarget(Context context, ImageView imageView, String imageUrl,
                                       int placeholder, int errorImage) {
        // The SimpleTarget receives the decoded bitmap and the placeholder and error drawables and
        // sets them on the view itself, so the load size is not taken from the view's bounds.
        SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource,
                                        GlideAnimation<? super Bitmap> glideAnimation) {
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                imageView.setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                imageView.setImageDrawable(errorDrawable);
            }
        };
        GlideHelper.with(context).load(imageUrl)
                .asBitmap()
                .placeholder(placeholder)
                .error(errorImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(simpleTarget);
    }

    private static BitmapRequestBuilder<?, Bitmap> buildRequest(Context context, String imageUrl,
                                                                int placeholder, int errorImage) {
        DrawableTypeRequest<?> load;
        try {
            // If creating the load request throws, the request falls back to the bundled default
            // drawable, so a bitmap request can still be returned.
            load = GlideHelper.with(context.getApplicationContext()).load(imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
            load = GlideHelper.with(context.getApplicationContext()).load(R.drawable.app_default);
        }

        if (load == null) {
            return null;
        }

        return load.asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholder)
                .error(errorImage);
    }

    /**
     * Returns null when the resource cannot be decoded as a bitmap.
     */
    public static Bitmap loadScaledResource(Context context, int srcId, int scaleW, int scaleH) {

        Bitmap baseBmp = BitmapFactory.decodeResource(context.getResources(), srcId);
        if (baseBmp != null) {
            return scaleBitmap(baseBmp, scaleW, scaleH);
        } else {
            return null;
        }
    }

    /**
     * Stretches the bitmap to exactly scaleW by scaleH using separate factors, so the aspect ratio
     * is not kept: a 200x100 bitmap asked for 50x50 uses 0.25 across and 0.5 down. The last
     * createBitmap argument turns on filtering.
     */
    private static Bitmap scaleBitmap(Bitmap baseBmp, int scaleW, int scaleH) {
        // 获得图片的宽高
        int width = baseBmp.getWidth();
        int height = baseBmp.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) scaleW) / width;
        float scaleHeight = ((float) scaleH) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(baseBmp, 0, 0, width, height, matrix, true);
    }
}
