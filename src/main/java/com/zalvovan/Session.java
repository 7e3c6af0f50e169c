/*
 * Ties the game's activity to the platform: onCreated, onNewIntent and setActivity all store it in
 * the ActivityManager singleton, where settings lookups and dialogs later read it. The lifecycle
 * methods of the instance do nothing here. The listener interfaces carry the answers of channel
 * calls, such as ChannelManager's player lookup.
 */
package com.zalvovan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.core.ActivityManager;

import java.util.List;

/**
 * The player's session with the platform. The static calls tie it to the game's activity; the
 * instance forwards the activity's lifecycle.
 */
public class Session {
    public interface ConnectToChannelListener {
        void onConnect(Result result, List<Object> players);
    }

    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channelName);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    public static void onCreated(Activity activity) {
        ActivityManager.getInstance().setActivity(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        // setIntent comes first so that getIntent on the stored activity returns the new intent
        // rather than the launch intent.
        activity.setIntent(intent);
        ActivityManager.getInstance().setActivity(activity);
    }

    public void setActivity(Activity activity) {
        ActivityManager.getInstance().setActivity(activity);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
