package com.zalvovan.unity;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The Unity activity that the platform's games extend.
 */
public class NMGUnityPlayerActivity extends UnityPlayerActivity {
}
