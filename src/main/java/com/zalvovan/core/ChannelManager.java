/*
 * Asks the gateway which players a channel ID is bound to, through the one shared instance from
 * getInstance, and hands them to a Session listener on the main thread.
 */
package com.zalvovan.core;

import android.net.Uri;

import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.base.PlatformDetails;
import com.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import kotlin.Unit;

public class ChannelManager {
    private static final ChannelManager instance = new ChannelManager();

    public static ChannelManager getInstance() {
        return instance;
    }

    /**
     * Asks the gateway which players that channel ID is bound to; the listener gets them (none on
     * a failure) on the main thread.
     */
    public void requestPlayerInfoByChannelID(String channelName, String channelID, Session.ConnectToChannelListener listener) {
        String url = PlatformDetails.INSTANCE.getGatewayUrlAuth() + "mobileauth/v2/channels/" + channelName
                + "/players?channelID=" + Uri.encode(channelID);
        Network.request("GET", url, null, (result, response) -> {
            Result checked = Network.check(result, response);
            // Network always gives a JSONObject, empty when a failed call had no body, so this
            // read is safe to do before success is known.
            JSONArray players = response.optJSONArray("players");
            try {
                // Only a checked success with a players array is converted by Utils.toList; every
                // other case gets an empty list.
                listener.onConnect(checked, checked.isSuccess() && players != null ? Utils.toList(players) : new ArrayList<>());
            } catch (JSONException e) {
                // A players array that fails conversion is reported as code 196613 with the
                // parser's message and an empty list, so the listener is still called once.
                listener.onConnect(new Result(196613, e.getMessage()), new ArrayList<>());
            }
            return Unit.INSTANCE;
        });
    }
}
