/*
 * Stores per-channel values in the private "zalvovan" preferences file, each under the channel
 * name plus a suffix. Both setters go through set, and the token getter answers null while nothing
 * is stored.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each channel's connected ID and token, kept in the app's preferences; null removes them.
 */
public class ChannelDataManager {
    public static void setConnectedChannelID(Context context, String channelName, String channelID) {
        set(context, channelName + ".connectedChannelID", channelID);
    }

    public static void setChannelToken(Context context, String channelName, String token) {
        set(context, channelName + ".channelToken", token);
    }

    public static String getChannelToken(Context context, String channelName) {
        return preferences(context).getString(channelName + ".channelToken", null);
    }

    /**
     * FacebookDataManager keeps its own key in this same file.
     */
    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("zalvovan", Context.MODE_PRIVATE);
    }

    /**
     * apply writes asynchronously; a null value removes the key, so getChannelToken then answers
     * null.
     */
    private static void set(Context context, String key, String value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        (value == null ? editor.remove(key) : editor.putString(key, value)).apply();
    }
}
