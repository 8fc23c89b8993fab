/*
 * Checks that the IMEI QR screen draws a code that decodes back to the watch_Imei extra, and that
 * without the extra it shows a toast and finishes. decode is shared with the invite-code test: it
 * waits for a bitmap drawable, copies the bitmap's pixels into a ZXing luminance source, and reads
 * that with the QR reader.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ImeiQRCodeActivityTest extends AppTest {

    /** Reads the QR code the screen shows, as a scanner would. */
    static String decode(Activity screen) {
        ImageView image = screen.findViewById(R.id.code_image);
        // The image is filled after setup, so the drawable is awaited before the cast.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the pixels row by row with the bitmap width as stride, the layout that
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            // Any decode failure becomes an AssertionError, so callers fail here without declaring
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void showsTheWatchImeiAsAQrCode() {
        ImeiQRCodeActivity screen = Robolectric.buildActivity(ImeiQRCodeActivity.class,
                new Intent().putExtra("watch_Imei", "356938035643809")).setup().get();
        assertEquals("356938035643809", decode(screen));

        // With no watch_Imei extra, the screen finishes during setup and shows the null-number
        // toast.
        ImeiQRCodeActivity empty = Robolectric.buildActivity(ImeiQRCodeActivity.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(empty.getString(R.string.QRcode_PhoneNumberNull), ShadowToast.getTextOfLatestToast());
    }
}
