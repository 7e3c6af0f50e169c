/*
 * Static entry points forward the plus-scope flag, authentication and profile requests to
 * GooglePlus, logging each call first. The async calls take a handler number. When it is nonzero,
 * an anonymous listener wraps the callback's Result in an NMGMessage tagged with that number and
 * hands it to NMGUnityPlayer.sendMessage. When it is zero, a null listener is passed instead.
 */
package com.zalvovan.unity;

import com.zalvovan.GooglePlus;
import com.zalvovan.Log;
import com.zalvovan.Result;

import java.util.HashMap;
import java.util.Map;

public class NMGGoogleUnity {
    private static final String TAG = NMGGoogleUnity.class.getSimpleName();

    public static final String VERSION = "4.9.0.1.1";

    public static void nmg_google_setAddPlusScope(boolean add) {
        Log.i(TAG, "nmg_google_setAddPlusScope (add: " + add + ")");
        GooglePlus.setAddPlusScope(add);
    }

    public static boolean nmg_google_getAddPlusScope() {
        Log.i(TAG, "nmg_google_getAddPlusScope");
        return GooglePlus.getAddPlusScope();
    }

    public static void nmg_google_authenticate(final int handlerNum) {
        Log.i(TAG, "nmg_google_authenticate");

        // Zero is treated as no handler, so no callback object is built and GooglePlus receives
        // null.
        if (handlerNum == 0) {
            GooglePlus.authenticate(null);
        } else {
            GooglePlus.authenticate(new GooglePlus.AuthenticateListener() {
                @Override
                public void onAuthenticated(Result result) {
                    // The handler number captured from the original call tags the message carrying
                    // this result.
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    public static void nmg_google_requestMyProfile(final int handlerNum) {
        Log.i(TAG, "nmg_google_requestMyProfile");

        if (handlerNum == 0) {
            GooglePlus.requestMyProfile(null);
        } else {
            GooglePlus.requestMyProfile(new GooglePlus.RequestMyProfileListener() {
                @Override
                public void onReceived(Result result, GooglePlus.GooglePlusProfile profile) {

                    NMGMessage msg = new NMGMessage(handlerNum, result);

                    // With no profile the map stays null and is still put under "googleProfile",
                    // so the message carries that key either way.
                    Map<String, String> map = null;
                    if (profile != null) {
                        map = new HashMap<>();
                        map.put("playerId", profile.getPlayerID());
                        map.put("googleId", profile.getGooglePlusID());
                        map.put("nickname", profile.getNickname());
                        map.put("profileImageUrl", profile.getProfileImageURL());
                    }
                    msg.put("googleProfile", map);

                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

}
