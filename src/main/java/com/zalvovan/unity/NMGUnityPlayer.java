package com.zalvovan.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Hands each message to the Unity object that dispatches answers by handlerNum.
 */
public class NMGUnityPlayer {
    static final String OBJECT_NAME = "NMGUnityPlayer";
    static final String METHOD_NAME = "OnReceiveMessage";

    public static void sendMessage(NMGMessage message) {
        UnityPlayer.UnitySendMessage(OBJECT_NAME, METHOD_NAME, message.toString());
    }

    public static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }
}
