/*
 * Connects native callers to GameReview: showing the review view, setting its look from JSON,
 * returning the default configuration and clearing stored preferences. nmg_review_show posts to
 * the current activity's UI thread and forwards each review state to handlerNum as an NMGMessage.
 */
package com.zalvovan.unity;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.Log;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.GameReviewEventListener;
import com.zalvovan.uiview.GameReviewState;
import com.zalvovan.uiview.GameReviewViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGReviewUnity {
    public static final String VERSION = "4.9.0.1.1";

    private static final String TAG = NMGReviewUnity.class.getSimpleName();

    public static int nmg_review_getLocation() {
        return GameReview.GAME_REVIEW;
    }

    public static void nmg_review_show(final int handlerNum) {
        Log.i(TAG, "nmg_review_show");
        // GameReview.show is queued on the activity's UI thread, so this method returns before the
        // view is shown.
        NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameReview.show(new GameReviewEventListener() {
                    @Override
                    public void onEvent(GameReviewState gameReviewState) {
                        // A message carrying the state's value is sent for each event the listener
                        // receives, so one show call can reach the handler more than once.
                        NMGMessage message = new NMGMessage(handlerNum);
                        message.put("state", gameReviewState.getValue());
                        NMGUnityPlayer.sendMessage(message);
                    }
                });
            }
        });
    }

    public static void nmg_review_setViewConfiguration(final String configurationVar) {
        Log.i(TAG, "nmg_review_setViewConfiguration  (configuration: " + configurationVar + ")");
        // If configurationVar is not valid JSON, jsonObject stays null and that null is what the
        // builder receives.
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(configurationVar);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GameReviewViewConfiguration configuration = new GameReviewViewConfiguration.Builder()
                .setJSONObject(jsonObject)
                .build();
        GameReview.setViewConfiguration(configuration);
    }

    public static String nmg_review_getDefaultValue() {
        // A builder with nothing set yields the default configuration, which is serialised so the
        // caller can read each default value.
        JSONObject json = new GameReviewViewConfiguration.Builder()
                .build()
                .toJSONObject();
        Log.i(TAG, "nmg_review_getDefaultValue  (configuration: " + json.toString() + ")");
        return json.toString();
    }

    public static void nmg_review_clearPreferences(){
        // Removes every entry in the application context's "customerSupport" preferences file.
        SharedPreferences pref = NMGUnityPlayer.getCurrentActivity().getApplicationContext().getSharedPreferences("customerSupport", Context.MODE_PRIVATE);
        pref.edit().clear().apply();
    }
}
