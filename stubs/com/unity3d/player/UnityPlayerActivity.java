// Stand-in for the Unity engine's UnityPlayerActivity (the host program is not rebuilt): a plain
// Activity that makes itself UnityPlayer.currentActivity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class UnityPlayerActivity extends Activity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        Log.i("UnityPlayer", "currentActivity " + getClass().getName());
    }
}
