/*
 * Returns the app's private data directory, using ApplicationInfo.dataDir below API 24, where
 * Context.getDataDir is not available. It also returns a fixed app folder path under external
 * storage.
 */
package com.cyrero.movetrack.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

public class PathUtil {
    public static String getDataDirectory(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return context.getApplicationInfo().dataDir;
        }
        return context.getDataDir().getAbsolutePath();
    }
    public static String getExternalDirectory(){
        return Environment.getExternalStorageDirectory() + "/Android/data/com.cyrero.movetrack";
    }
}
