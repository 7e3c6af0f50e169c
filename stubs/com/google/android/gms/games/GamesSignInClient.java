// Stand-in for Google Play Games' sign-in client (a sign-in service, not rebuilt): the player is
// signed in once signIn was called in this process.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    private static final String TAG = "PlayGames";
    private static boolean signedIn;

    public Task<AuthenticationResult> isAuthenticated() {
        Log.i(TAG, "isAuthenticated " + signedIn);
        return new Task<>(new AuthenticationResult(signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        signedIn = true;
        Log.i(TAG, "signIn");
        return new Task<>(new AuthenticationResult(true));
    }
}
