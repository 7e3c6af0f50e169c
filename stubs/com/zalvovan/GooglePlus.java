// Stand-in for the Google sign-in channel (a sign-in service, not rebuilt): authenticate signs in
// the account of accounts.properties, and its profile is answered from there.
package com.zalvovan;

import android.util.Log;

public class GooglePlus {
    private static final String TAG = "GooglePlus";
    private static boolean addPlusScope;
    private static boolean signedIn;

    public interface AuthenticateListener {
        void onAuthenticated(Result result);
    }

    public interface RequestMyProfileListener {
        void onReceived(Result result, GooglePlusProfile profile);
    }

    public static class GooglePlusProfile {
        public String getPlayerID() {
            return SignInAccount.get("google", "playerId");
        }

        public String getGooglePlusID() {
            return SignInAccount.get("google", "googleId");
        }

        public String getNickname() {
            return SignInAccount.get("google", "nickname");
        }

        public String getProfileImageURL() {
            return SignInAccount.get("google", "profileImageUrl");
        }
    }

    public static void setAddPlusScope(boolean add) {
        Log.i(TAG, "setAddPlusScope " + add);
        addPlusScope = add;
    }

    public static boolean getAddPlusScope() {
        Log.i(TAG, "getAddPlusScope");
        return addPlusScope;
    }

    public static void authenticate(AuthenticateListener listener) {
        Log.i(TAG, "authenticate");
        signedIn = true;
        if (listener != null) listener.onAuthenticated(new Result(0, "Success"));
    }

    public static void requestMyProfile(RequestMyProfileListener listener) {
        Log.i(TAG, "requestMyProfile");
        if (listener == null) return;
        if (signedIn) {
            listener.onReceived(new Result(0, "Success"), new GooglePlusProfile());
        } else {
            listener.onReceived(SignInAccount.notSignedIn(), null);
        }
    }
}
