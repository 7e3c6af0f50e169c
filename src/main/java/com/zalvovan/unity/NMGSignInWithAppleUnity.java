/*
 * Lets native callers run SignInWithApple authentication and read the user ID. authenticate sends
 * its Result to handlerNum through NMGUnityPlayer.sendMessage, unless handlerNum is 0, in which
 * case no listener is passed. getUserID returns SignInWithApple's value directly.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.SignInWithApple;

public class NMGSignInWithAppleUnity {
    public static final String VERSION = "4.9.0.1.1";

    private static final String TAG = NMGSignInWithAppleUnity.class.getSimpleName();

    public static void nmg_signinwithapple_authenticate(final int handlerNum) {
        Log.i(TAG, "nmg_signinwithapple_authenticate");
        // A handlerNum of 0 means no reply is wanted.
        if(0 == handlerNum) {
            SignInWithApple.authenticate(null);

        } else {
            SignInWithApple.authenticate(new SignInWithApple.AuthenticateListener() {
                @Override
                public void onAuthenticated(Result result) {
                    NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
                }
            });
        }
    }

    public static String nmg_signinwithapple_getUserID() {
        Log.i(TAG, "nmg_signinwithapple_getUserID");

        String userID = SignInWithApple.getUserID();
        Log.d(TAG, "userID : " + userID);

        return userID;
    }
}
