/*
 * Builds the invite payload, encodes it with ZXing's QRCodeWriter into a square BitMatrix and
 * copies that pixel by pixel into a bitmap. The side length comes from the qrcode_icon_width
 * dimension, so the matrix, the pixel array and the bitmap all share it. A failure in the JSON,
 * the encoding or the bitmap ends in a toast and the screen closing.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.ui.BaseHandlerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;

/**
 * Shows the kid invite that another parent scans to follow the kid: Base64 of the UTF-8 JSON
 * {"kid_id", "time"} with time in epoch seconds. AddNewKidActivity accepts it for 3600 seconds.
 * Extras "kidId" and "kidName"; without a kid id the screen closes.
 */
public class QRCodeActivity extends BaseHandlerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        setSupportActionBar((Toolbar) findViewById(R.id.kidwatch_info_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());

        String kidId = getIntent().getStringExtra("kidId");
        if (kidId == null || kidId.isEmpty()) {
            CommonUtil.showShortToast(getApplicationContext(), getString(R.string.invalid_kid));
            finish();
            return;
        }
        ((TextView) findViewById(R.id.kidwatch_imei)).setText(getIntent().getStringExtra("kidName"));
        try {
            JSONObject json = new JSONObject();
            json.put("kid_id", kidId);
            // Milliseconds divided by 1000 and truncated; a code made at 5,000,500 ms stores 5000.
            json.put("time", System.currentTimeMillis() / 1000);
            // NO_WRAP keeps the Base64 text on one line, so the QR content holds no line breaks.
            String code = Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
            int size = getResources().getDimensionPixelSize(R.dimen.qrcode_icon_width);
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size, size);
            // Row-major pixels for an RGB_565 bitmap, which needs no alpha for pure black and
            // white.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // The matrix is read as (x, y) and the array row by row, so pixel (x, y) goes
                    // to y * size + x; with size 200, (3, 1) lands at 203.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            ((ImageView) findViewById(R.id.code_image)).setImageBitmap(
                    Bitmap.createBitmap(pixels, size, size, Bitmap.Config.RGB_565));
        } catch (Exception e) {
            // Logged and toasted, then closed, so a screen without a code is never left open.
            Logger.e(QRCodeActivity.class.getSimpleName(), "QR code failed: " + e);
            CommonUtil.showShortToast(getApplicationContext(), getString(R.string.common_error));
            finish();
        }
    }
}
