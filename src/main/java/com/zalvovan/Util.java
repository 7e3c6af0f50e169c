package com.zalvovan;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.storage.ChannelDataManager;

import java.util.UUID;

public class Util {
    /**
     * This device's key: made once and kept in the app's preferences. Null before there is an
     * activity.
     */
    public static String getNMDeviceKey() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = ChannelDataManager.preferences(context);
        String key = preferences.getString("nmDeviceKey", null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            preferences.edit().putString("nmDeviceKey", key).apply();
        }
        return key;
    }
}
