// Stand-in for scissors' com.lyft.android.scissors.CropView (com.lyft:scissors, not served): an
// ImageView whose crop() cuts the centred square (the crop viewport) out of the shown bitmap, and
// whose extensions().pickUsing() opens the image picker.
package com.lyft.android.scissors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropView extends ImageView {

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Returns a new bitmap with the centred square of the shown bitmap, or null when none is shown. */
    public Bitmap crop() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return null;
        }
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        int side = Math.min(shown.getWidth(), shown.getHeight());
        Bitmap square = Bitmap.createBitmap(shown, (shown.getWidth() - side) / 2, (shown.getHeight() - side) / 2, side, side);
        return square == shown ? shown.copy(Bitmap.Config.ARGB_8888, false) : square;
    }

    public Extensions extensions() {
        return new Extensions();
    }

    public static class Extensions {
        /** Starts the image picker; the picked image's Uri comes back in onActivityResult. */
        public void pickUsing(Activity activity, int requestCode) {
            activity.startActivityForResult(
                    new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
        }
    }
}
