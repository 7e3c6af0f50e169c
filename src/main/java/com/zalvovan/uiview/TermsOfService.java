/*
 * Each lookup rereads the raw terms resource and filters its "terms" array by location or code.
 * The three show overloads lead into showTerms (a multi-choice agreement dialog) or showBuyLimit
 * (a single-choice dialog), both built on the current activity's UI thread. Failures are reported
 * synchronously, while opening and closing are reported from the UI thread. Every answer is stored
 * as an int in one private preferences file, keyed by the terms or push code. The status getters
 * and execute read those keys back. Push rows appear only after setInitialPushAllow, and execute
 * answers only a listener set by setTermsOfServiceListener.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.res.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The game's terms (res/raw/terms.json), each at a location of the game, shown for the player's
 * agreement; agreements, push consents and the buy limit level are kept in the app's preferences.
 */
public class TermsOfService {
    /**
     * Matched against each entry's "location" field; termsAt reserves 0 to mean every entry.
     */
    public static final int TERMS_OF_SERVICE = 1;
    public static final int LOCATION_INFO = 2;
    public static final int COPPA = 3;
    public static final int BUY_LIMIT = 4;

    /** execute: answers every stored status (terms code to 1 agreed or 0 not). */
    public static final int REQUEST_GET_STATUSES = 1;
    /** execute: stores the statuses of params (terms code to true or false). */
    public static final int REQUEST_SET_STATUSES = 2;

    /**
     * Parallel to PUSH_TITLES and initialPushAllow: index i of each is the same consent, and the
     * code is also its preferences key.
     */
    private static final String[] PUSH_CODES = {"noticeAllow", "gameAllow", "nightNoticeAllow"};
    private static final int[] PUSH_TITLES = {R.string.terms_of_service_push_notice, R.string.terms_of_service_push_game,
            R.string.terms_of_service_push_night_notice};
    private static final String BUY_LIMIT_LEVEL = "buyLimitLevel";

    /**
     * A null entry leaves that consent out of the dialog; being static, the values last until set
     * again.
     */
    private static final Boolean[] initialPushAllow = new Boolean[3];
    private static TermsOfServiceListener termsOfServiceListener;

    public interface GetBuyLimitLevelListener {
        void onGetBuyLimitLevel(int buyLimitLevel);
    }

    public interface GetSingleTermsStatusListener {
        void onGetSingleTermsStatus(int resultCode, String resultMessage, String termsCode, int status);
    }

    public interface TermsOfServiceListener {
        void onReceived(int responseType, Map<String, Object> responseMap);
    }

    /** The terms of the TERMS_OF_SERVICE location and the push consents that setInitialPushAllow set. */
    public static void show(TermsListener listener) {
        showTerms(termsAt(TERMS_OF_SERVICE), true, listener);
    }

    public static void show(String termsCode, TermsListener listener) {
        JSONObject terms = termsWithCode(termsCode);
        if (terms == null) {
            listener.onFailed(-4, "Unknown terms code", termsCode);
        } else {
            // A single code shows only that entry, never with push rows.
            showTerms(List.of(terms), false, listener);
        }
    }

    /** The terms of that location; for BUY_LIMIT, a choice among the buy limit levels. */
    public static void show(int location, TermsOfServiceEventListener listener) {
        if (location == BUY_LIMIT) {
            showBuyLimit(listener);
            return;
        }
        // Both agreeing and cancelling map to CLOSED, so this listener can't tell them apart or
        // see the agreement map.
        showTerms(termsAt(location), false, new TermsListener() {
            @Override
            public void onOpened() {
                listener.onEvent(TermsOfServiceState.OPENED);
            }

            @Override
            public void onClosed(int resultCode, String resultMessage, Map<String, Boolean> agreementMap) {
                listener.onEvent(TermsOfServiceState.CLOSED);
            }

            @Override
            public void onFailed(int resultCode, String resultMessage, Object resultData) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }
        });
    }

    public static void getBuyLimitLevel(GetBuyLimitLevelListener listener) {
        listener.onGetBuyLimitLevel(preferences().getInt(BUY_LIMIT_LEVEL, 0));
    }

    /** The stored status of the COPPA terms, -1 while never answered. */
    public static int getCoppaStatus() {
        List<JSONObject> coppa = termsAt(COPPA);
        // Only the first COPPA entry in file order counts; its code is the key written when the
        // player answers.
        return coppa.isEmpty() ? -1 : preferences().getInt(coppa.get(0).optString("code"), -1);
    }

    public static void getSingleTermsStatus(String termsCode, GetSingleTermsStatusListener listener) {
        if (termsWithCode(termsCode) == null) {
            listener.onGetSingleTermsStatus(-4, "Unknown terms code", termsCode, 0);
        } else {
            // Unanswered terms report 0, the same as declined, unlike the -1 of getCoppaStatus.
            listener.onGetSingleTermsStatus(0, "Success", termsCode, preferences().getInt(termsCode, 0));
        }
    }

    public static void setTermsOfServiceListener(TermsOfServiceListener listener) {
        termsOfServiceListener = listener;
    }

    /** Drops the listener; false when there was none. */
    public static boolean removeTermsOfServiceListener() {
        boolean had = termsOfServiceListener != null;
        termsOfServiceListener = null;
        return had;
    }

    /** Runs one request and answers it through the listener; non-zero for an unknown requestCode. */
    public static int execute(int requestCode, Map<String, Object> params) {
        if (requestCode != REQUEST_GET_STATUSES && requestCode != REQUEST_SET_STATUSES) return 1;
        Map<String, Object> response = new HashMap<>();
        SharedPreferences.Editor editor = preferences().edit();
        // Only codes from the terms file are read or written, so push consents, buyLimitLevel and
        // unknown param keys never appear in the response.
        for (JSONObject terms : termsAt(0)) {
            String code = terms.optString("code");
            // params is read only for REQUEST_SET_STATUSES; for GET, codes never answered are left
            // out rather than reported as 0.
            if (requestCode == REQUEST_GET_STATUSES && preferences().contains(code)) {
                response.put(code, preferences().getInt(code, 0));
            } else if (requestCode == REQUEST_SET_STATUSES && params.get(code) instanceof Boolean) {
                // A non-Boolean value is skipped. The status is stored as 1 or 0, but the response
                // echoes the Boolean: params {tos: true} stores 1 and answers {tos: true, result}.
                editor.putInt(code, (Boolean) params.get(code) ? 1 : 0);
                response.put(code, params.get(code));
            }
        }
        editor.apply();
        response.put("result", new Result(0, "Success"));
        // The listener runs before execute returns; with no listener the response is dropped.
        if (termsOfServiceListener != null) termsOfServiceListener.onReceived(requestCode, response);
        return 0;
    }

    /** The push consents offered with the terms: true or false, or null to leave one out. */
    public static void setInitialPushAllow(Boolean noticeAllow, Boolean gameAllow, Boolean nightNoticeAllow) {
        initialPushAllow[0] = noticeAllow;
        initialPushAllow[1] = gameAllow;
        initialPushAllow[2] = nightNoticeAllow;
    }

    /**
     * One check a terms (and a push consent), pre-checked as stored or as given. Agree stores the
     * checks and answers them; Back answers a cancel.
     */
    private static void showTerms(List<JSONObject> termsList, boolean withPush, TermsListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        // The activity is checked first, so with no activity -2 is reported even when there are
        // also no terms.
        if (activity == null || termsList.isEmpty()) {
            listener.onFailed(activity == null ? -2 : -3, activity == null ? "No activity to show the terms on" : "No terms to show", null);
            return;
        }
        // Rows keep file order; a duplicate code keeps its first position but takes the later
        // title.
        Map<String, String> titles = new LinkedHashMap<>();
        for (JSONObject terms : termsList) titles.put(terms.optString("code"), terms.optString("title"));
        // Push rows follow the terms, and only for consents with a non-null initial value. For
        // example, {true, null, false} adds noticeAllow and nightNoticeAllow but not gameAllow.
        for (int i = 0; withPush && i < PUSH_CODES.length; i++) {
            if (initialPushAllow[i] != null) titles.put(PUSH_CODES[i], activity.getString(PUSH_TITLES[i]));
        }
        List<String> codes = new ArrayList<>(titles.keySet());
        boolean[] checked = new boolean[codes.size()];
        for (int i = 0; i < checked.length; i++) {
            int push = List.of(PUSH_CODES).indexOf(codes.get(i));
            // A stored answer wins. Otherwise terms start unchecked and a push row starts at its
            // initial value; the push rows added above all have non-null initial values.
            checked[i] = preferences().getInt(codes.get(i), push < 0 || !initialPushAllow[push] ? 0 : 1) == 1;
        }
        // Preferences were read on the calling thread, but the dialog must be built and shown on
        // the UI thread.
        activity.runOnUiThread(() -> {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.terms_of_service_title)
                    .setMultiChoiceItems(titles.values().toArray(new String[0]), checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                    .setPositiveButton(R.string.terms_of_service_agree, (dialog, which) -> {
                        // checked is the array that the item listener updates, so this records the
                        // ticks as they stand when Agree is pressed. Cancelling stores nothing and
                        // answers a null map.
                        Map<String, Boolean> agreementMap = new LinkedHashMap<>();
                        SharedPreferences.Editor editor = preferences().edit();
                        for (int i = 0; i < checked.length; i++) {
                            agreementMap.put(codes.get(i), checked[i]);
                            editor.putInt(codes.get(i), checked[i] ? 1 : 0);
                        }
                        editor.apply();
                        listener.onClosed(0, "Agreed", agreementMap);
                    })
                    .setOnCancelListener(dialog -> listener.onClosed(-1, "user cancel", null))
                    .show();
            // Runs after show() returns, inside the same UI-thread runnable.
            listener.onOpened();
        });
    }

    private static void showBuyLimit(TermsOfServiceEventListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            listener.onEvent(TermsOfServiceState.FAILED);
            return;
        }
        JSONArray levels = file().optJSONArray("buyLimitLevels");
        String[] titles = new String[levels.length()];
        int chosen = -1;
        for (int i = 0; i < titles.length; i++) {
            titles[i] = levels.optJSONObject(i).optString("title");
            // The row whose level equals the stored one (0 by default) is preselected; if several
            // match, the last wins, and -1 preselects none.
            if (levels.optJSONObject(i).optInt("level") == preferences().getInt(BUY_LIMIT_LEVEL, 0)) chosen = i;
        }
        int current = chosen;
        activity.runOnUiThread(() -> {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.terms_of_service_buy_limit)
                    .setSingleChoiceItems(titles, current, (dialog, which) -> {
                        // Tapping a row stores its level and closes at once. Dismissing doesn't
                        // fire the cancel listener, so CLOSED is reported once.
                        preferences().edit().putInt(BUY_LIMIT_LEVEL, levels.optJSONObject(which).optInt("level")).apply();
                        dialog.dismiss();
                        // Cancelling also reports CLOSED but keeps the old level, so the listener
                        // sees both outcomes alike.
                        listener.onEvent(TermsOfServiceState.CLOSED);
                    })
                    .setOnCancelListener(dialog -> listener.onEvent(TermsOfServiceState.CLOSED))
                    .show();
            listener.onEvent(TermsOfServiceState.OPENED);
        });
    }

    /** The terms of the file with that code, or null. */
    private static JSONObject termsWithCode(String termsCode) {
        // Returns the first entry in file order whose code matches.
        for (JSONObject terms : termsAt(0)) {
            if (terms.optString("code").equals(termsCode)) return terms;
        }
        return null;
    }

    /** The terms of that location, or all terms for location 0. */
    private static List<JSONObject> termsAt(int location) {
        List<JSONObject> found = new ArrayList<>();
        // file() is read and parsed again on every call; nothing is cached.
        JSONArray terms = file().optJSONArray("terms");
        for (int i = 0; i < terms.length(); i++) {
            // An entry without a location field reads as 0, so only location 0 reaches it.
            if (location == 0 || terms.optJSONObject(i).optInt("location") == location) found.add(terms.optJSONObject(i));
        }
        return found;
    }

    /** The terms file; no terms while there is no activity. */
    private static JSONObject file() {
        // Without an application context nothing can be read, so the empty arrays make every
        // lookup find no terms.
        if (context() == null) return new JSONObject(Map.of("terms", new JSONArray(), "buyLimitLevels", new JSONArray()));
        try (InputStream in = context().getResources().openRawResource(R.raw.terms)) {
            // The \\A delimiter makes next() return the whole stream as one token, decoded as
            // UTF-8.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences preferences() {
        // Terms codes, push codes and buyLimitLevel share this one file as keys.
        return context().getSharedPreferences("termsOfService", Context.MODE_PRIVATE);
    }

    private static Context context() {
        return ActivityManager.getInstance().getApplicationContext();
    }
}
