package com.zalvovan.uiview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The texts of the review dialog: its title, its message and its buttons' labels.
 */
public class GameReviewViewConfiguration {
    static final String[] KEYS = {"title", "message", "reviewButton", "laterButton", "neverButton"};
    private static final String[] DEFAULTS = {"Enjoying the game?", "Would you rate it in the store? It helps us a lot.",
            "Review", "Later", "Never"};

    final String[] texts;

    private GameReviewViewConfiguration(String[] texts) {
        this.texts = texts;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < KEYS.length; i++) json.put(KEYS[i], texts[i]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static class Builder {
        private final String[] texts = DEFAULTS.clone();

        /** Takes the texts of the keys that json has; null keeps the defaults. */
        public Builder setJSONObject(JSONObject json) {
            for (int i = 0; json != null && i < KEYS.length; i++) texts[i] = json.optString(KEYS[i], texts[i]);
            return this;
        }

        public GameReviewViewConfiguration build() {
            return new GameReviewViewConfiguration(texts);
        }
    }
}
