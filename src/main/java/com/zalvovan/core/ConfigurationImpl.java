package com.zalvovan.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's settings: the meta-data of the manifest's application.
 */
public class ConfigurationImpl {
    private static final ConfigurationImpl instance = new ConfigurationImpl();

    public static ConfigurationImpl getInstance() {
        return instance;
    }

    public String getGameCode() {
        return getMetaData(ActivityManager.getInstance().getApplicationContext(), "com.zalvovan.gameCode");
    }

    /**
     * The named meta-data value, or null when the context or the value is missing.
     */
    public static String getMetaData(Context context, String name) {
        if (context == null) {
            return null;
        }
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
