package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zalvovan.core.ActivityManager;

/**
 * Asks the player to review the game in the store, until the player reviewed it or said never;
 * that answer is kept in the "customerSupport" preferences.
 */
public class GameReview {
    /** The location id of this view. */
    public static final int GAME_REVIEW = 5;
    private static final String ANSWERED = "gameReviewAnswered";

    private static GameReviewViewConfiguration configuration = new GameReviewViewConfiguration.Builder().build();

    public static void setViewConfiguration(GameReviewViewConfiguration viewConfiguration) {
        configuration = viewConfiguration;
    }

    /** Opens the review dialog on the current activity and reports each state. */
    public static void show(GameReviewEventListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("customerSupport", Context.MODE_PRIVATE);
        if (preferences.getBoolean(ANSWERED, false)) {
            listener.onEvent(GameReviewState.SKIPPED);
            return;
        }
        String[] texts = configuration.texts;
        new AlertDialog.Builder(activity)
                .setTitle(texts[0])
                .setMessage(texts[1])
                .setPositiveButton(texts[2], (dialog, which) -> {
                    preferences.edit().putBoolean(ANSWERED, true).apply();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    listener.onEvent(GameReviewState.REVIEW);
                })
                .setNeutralButton(texts[3], (dialog, which) -> listener.onEvent(GameReviewState.LATER))
                .setNegativeButton(texts[4], (dialog, which) -> {
                    preferences.edit().putBoolean(ANSWERED, true).apply();
                    listener.onEvent(GameReviewState.NEVER);
                })
                .setOnDismissListener(dialog -> listener.onEvent(GameReviewState.CLOSED))
                .show();
        listener.onEvent(GameReviewState.OPENED);
    }
}
