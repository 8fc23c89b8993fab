/*
 * Shows a short toast through the application context unless the shared static toastEnabled flag
 * is switched off.
 */
package com.cyrero.movetrack.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static boolean toastEnabled = true;

	public static void showToast(Context context, CharSequence text) {
		if (toastEnabled) {
			Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
		}
	}
}
