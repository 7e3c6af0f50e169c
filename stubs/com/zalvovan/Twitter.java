// Stand-in for the Twitter sign-in channel (a sign-in service, not rebuilt): the account of
// accounts.properties is signed in, and its profile and values are answered from there.
package com.zalvovan;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Twitter {
    private static final String TAG = "Twitter";

    public interface RequestMyProfileListener {
        void onReceived(Result result, TwitterProfile profile);
    }

    public static class TwitterProfile {
        public String getPlayerID() {
            return SignInAccount.get("twitter", "playerId");
        }

        public String getTwitterID() {
            return SignInAccount.get("twitter", "twitterId");
        }

        public String getNickname() {
            return SignInAccount.get("twitter", "nickname");
        }

        public String getProfileImageURL() {
            return SignInAccount.get("twitter", "profileImageURL");
        }

        public String getFormattedScreenName() {
            return SignInAccount.get("twitter", "formattedScreenName");
        }
    }

    public static void requestMyProfile(RequestMyProfileListener listener) {
        Log.i(TAG, "requestMyProfile");
        if (listener != null) listener.onReceived(new Result(0, "Success"), new TwitterProfile());
    }

    /** The asked keys that the account has, with their values. */
    public static Map<String, Object> getValues(Set<String> keys) {
        Log.i(TAG, "getValues " + keys);
        Map<String, Object> values = new HashMap<>();
        for (String key : keys) {
            String value = SignInAccount.get("twitter", key);
            if (value != null) values.put(key, value);
        }
        return values;
    }
}
