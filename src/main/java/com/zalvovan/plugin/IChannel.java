package com.zalvovan.plugin;

import com.zalvovan.Session;

/**
 * A sign-in channel that the platform binds to its players.
 */
public interface IChannel {
    void signIn(Session.ConnectToChannelListener listener);

    void autoSignIn(Session.ChannelSignInListener listener);

    void signOut(Session.DisconnectFromChannelListener listener);

    void setChannel(String playerID, String channelID, String channelPlayerID, Session.ConnectToChannelListener listener);

    void print();
}
