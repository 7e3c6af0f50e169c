// Stand-in for the Unity engine's UnityPlayer (the host program is not rebuilt): it keeps the
// current activity and logs each message that the plug-ins send to a Unity object.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String objectName, String methodName, String message) {
        Log.i("UnityPlayer", "UnitySendMessage " + objectName + " " + methodName + " " + message);
    }
}
