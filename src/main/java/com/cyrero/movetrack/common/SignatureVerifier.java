/*
 * Checks at runtime that the installed package is signed by the certificate whose colon-separated
 * SHA-1 fingerprint is stored in a string resource. The constructor computes the actual
 * fingerprint once, isSignatureValid compares it with the expected one, and enforceGenuine applies
 * the check to an Activity, showing a blocking dialog when they differ. The fingerprint is the
 * SHA-1 of the first signing certificate's encoded form, written as uppercase hex pairs joined by
 * colons.
 */
package com.cyrero.movetrack.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 验证apk签名是否与给出的sha-1签名相同
 */

public class SignatureVerifier {

    private Context context;
    private String expectedSignature;
    private String actualSignature;

    /**
     * The actual fingerprint is computed right away, so building this object reads package
     * metadata. Both values are trimmed only when they are compared.
     */
    public SignatureVerifier(Context curContext, String signatureSha1) {
        super();
        this.context = curContext;
        this.expectedSignature = signatureSha1;
        this.actualSignature = computeSignatureSha1();
    }

    /**
     * Returns false as soon as the dialog is shown, without waiting for a choice. Both buttons
     * finish the activity, and the dialog cannot be dismissed any other way, so callers should
     * stop further setup when false comes back.
     */
    public static boolean enforceGenuine(final Activity activity) {
        SignatureVerifier signVerifier = new SignatureVerifier(activity, activity.getString(R.string.sign_sha1));
        boolean signOK = signVerifier.isSignatureValid();
        if (!signOK) {
            new AlertDialog.Builder(activity)
                    .setMessage("App is pirated, please go to google play to download genuine applications")
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                        activity.finish();
                    }).setPositiveButton(activity.getString(R.string.yes),
                    (dialog, which) -> {
                        dialog.dismiss();
                        Intent gr = new Intent(Intent.ACTION_VIEW);
                        // Opens this package's store page through the market scheme, then closes
                        // the activity.
                        gr.setData(Uri.parse("market://details?id=com.cyrero.movetrack"));
                        activity.startActivity(gr);
                        activity.finish();
                    }).setCancelable(false).show();
            return false;
        }
        return true;
    }

    /**
     * 计算sha-1签名值
     */
    public String computeSignatureSha1() {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first entry of the signatures array is fingerprinted; any further signers are
        // ignored.
        Signature[] signs = packageInfo.signatures;
        Signature sign = signs[0];

        byte[] certificate = sign.toByteArray();
        InputStream input = new ByteArrayInputStream(certificate);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sig = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // The digest is taken over the whole encoded certificate that getEncoded returns.
            byte[] publicKey = md.digest(c.getEncoded());
            sig = bytesToHex(publicKey);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        // If digesting or encoding throws, sig stays null, and isSignatureValid then reports
        // false.
        return sig;
    }

    /**
     * 字节数组转换16进制字符串
     */
    private String bytesToHex(byte[] bytes) {
        // Each byte becomes two uppercase hex digits, with a colon after every byte except the
        // last, so a 20-byte SHA-1 gives 59 characters.
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            // toHexString sign-extends negative bytes: -128 gives ffffff80, which is cut to its
            // last two digits, 80. A value of 10 gives a, which is padded to 0a. So the bytes [10,
            // -128] format as 0A:80.
            String hex = Integer.toHexString(bytes[i]);
            int len = hex.length();

            if (len == 1) {
                hex = "0" + hex;
            }

            if (len > 2) {
                hex = hex.substring(len - 2, len);
            }

            sb.append(hex.toUpperCase());

            if (i < (bytes.length - 1)) {
                sb.append(':');
            }
        }
        return (sb.toString());
    }

    /**
     * 验证打包的签名是否ok
     */
    public boolean isSignatureValid() {
        // An empty expected or actual value counts as a failed check rather than a match.
        if (TextUtils.isEmpty(expectedSignature) || TextUtils.isEmpty(actualSignature)) {
            Logger.warn("SignCheck", "未给定真实的签名 SHA-1 值");

            return false;
        }

        actualSignature = actualSignature.trim();
        expectedSignature = expectedSignature.trim();
        // The comparison is case-sensitive, so the stored value must use the same uppercase,
        // colon-separated form that bytesToHex produces.
        return actualSignature.equals(expectedSignature);
    }
}
