// Stand-in for Google Play Games' entry point (a sign-in service, not rebuilt).
package com.google.android.gms.games;

import android.app.Activity;
import android.util.Log;

public class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        Log.i("PlayGames", "getGamesSignInClient " + activity.getClass().getName());
        return new GamesSignInClient();
    }
}
