// Stand-in for the Sign in with Apple channel (a sign-in service, not rebuilt): authenticate signs
// in the account of accounts.properties.
package com.zalvovan;

import android.util.Log;

public class SignInWithApple {
    private static final String TAG = "SignInWithApple";
    private static String userID;

    public interface AuthenticateListener {
        void onAuthenticated(Result result);
    }

    public static void authenticate(AuthenticateListener listener) {
        Log.i(TAG, "authenticate");
        userID = SignInAccount.get("apple", "userID");
        if (listener != null) listener.onAuthenticated(new Result(0, "Success"));
    }

    public static String getUserID() {
        Log.i(TAG, "getUserID");
        return userID;
    }
}
