package com.zalvovan.util;

import android.content.Context;
import android.os.Environment;

import com.zalvovan.core.ActivityManager;

public class DiskUtils {
    /**
     * Free bytes on the external storage, or on the internal storage that holds the app's files.
     */
    public static long availableSpace(boolean external) {
        if (external) {
            return Environment.getExternalStorageDirectory().getUsableSpace();
        }
        Context context = ActivityManager.getInstance().getApplicationContext();
        return (context == null ? Environment.getDataDirectory() : context.getFilesDir()).getUsableSpace();
    }
}
