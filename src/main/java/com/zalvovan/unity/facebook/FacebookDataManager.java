/*
 * Reads and writes one version string in the preferences file that ChannelDataManager uses, under
 * a key of its own.
 */
package com.zalvovan.unity.facebook;

import android.content.Context;

import com.zalvovan.storage.ChannelDataManager;

/**
 * The plug-in's last version, kept in the app's preferences ("" before any).
 */
public class FacebookDataManager {
    private static final String VERSION_KEY = "FacebookUnity.version";

    public static String getVersion(Context context) {
        return ChannelDataManager.preferences(context).getString(VERSION_KEY, "");
    }

    public static void setVersion(Context context, String version) {
        // apply persists the value asynchronously.
        ChannelDataManager.preferences(context).edit().putString(VERSION_KEY, version).apply();
    }
}
