package com.zalvovan.emailauth;

import android.view.View;
import android.view.Window;

import kotlin.Pair;

public class EmailAuthUtil {
    public static final EmailAuthUtil INSTANCE = new EmailAuthUtil();

    /** Whether the window shows its status bar and its navigation bar. */
    public Pair<Boolean, Boolean> getSystemBarsVisibility(Window window) {
        int flags = window.getDecorView().getSystemUiVisibility();
        return new Pair<>((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0, (flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0);
    }

    /** Shows or hides the window's status and navigation bars; hidden bars come back only for a swipe. */
    public void setSystemBarsVisibility(Window window, Pair<Boolean, Boolean> visibility) {
        if (window == null) return;
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        if (!visibility.getFirst()) flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (!visibility.getSecond()) flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(flags);
    }
}
