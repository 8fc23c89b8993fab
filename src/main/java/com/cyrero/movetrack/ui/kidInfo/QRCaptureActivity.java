/*
 * The done button is the only path that sets a result: it trims surrounding whitespace from the
 * typed text, returns it and finishes, so an empty field still returns RESULT_OK with an empty
 * string.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.ui.BaseActivity;

/**
 * QR code scanner screen: the code's text is typed in. Done returns RESULT_OK with the text in
 * "QRCodeRaw"; Back returns RESULT_CANCELED.
 */
public class QRCaptureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_capture);
        final EditText codeText = findViewById(R.id.qr_code_text);
        findViewById(R.id.qr_code_done).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("QRCodeRaw", codeText.getText().toString().trim()));
            finish();
        });
    }
}
