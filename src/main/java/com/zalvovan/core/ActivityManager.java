package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the game's activity, set by Session.onCreated, for code that has no context of its own.
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private Activity activity;

    public static ActivityManager getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getApplicationContext() {
        return activity == null ? null : activity.getApplicationContext();
    }
}
