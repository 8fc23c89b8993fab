package com.cyrero.movetrack.ui.kidInfo;

/**
 * Scans another parent's kid invite QR code; same result contract as QRCaptureActivity.
 */
public class PortraitCaptureActivity extends QRCaptureActivity {
}
