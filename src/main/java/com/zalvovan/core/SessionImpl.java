package com.zalvovan.core;

import com.zalvovan.Session;
import com.zalvovan.Util;

/**
 * The one session of this process: the signed-in player and the game token, both null until a
 * sign-in sets them.
 */
public class SessionImpl extends Session {
    private static final SessionImpl instance = new SessionImpl();
    private String playerID;
    private String gameToken;

    public static SessionImpl getInstance() {
        return instance;
    }

    public String getDeviceKey() {
        return Util.getNMDeviceKey();
    }

    public String getPlayerID() {
        return playerID;
    }

    public void setPlayerID(String playerID) {
        this.playerID = playerID;
    }

    public String getGameToken() {
        return gameToken;
    }
}
