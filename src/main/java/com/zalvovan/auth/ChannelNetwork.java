package com.zalvovan.auth;

import com.zalvovan.Result;
import com.zalvovan.core.Network;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The gateway's channel calls; each answers on the main thread.
 */
public class ChannelNetwork {
    public static final ChannelNetwork INSTANCE = new ChannelNetwork();

    /** Binds the channel player ID of that channel to the player. */
    public void setChannel(String url, String gameCode, String playerID, String deviceKey, String channelPlayerID, int channelCode,
                           String channelID, String nmDeviceKey, Map<String, String> customParams, Function2<Result, JSONObject, Unit> callback) {
        Network.request("POST", url + "mobileauth/v2/players/" + playerID + "/channels/" + channelCode,
                Network.body("gameCode", gameCode, "deviceKey", deviceKey, "channelPlayerID", channelPlayerID, "channelID", channelID,
                        "nmDeviceKey", nmDeviceKey, "customParams", customParams), callback);
    }

    /** The players bound to the given channel player IDs. */
    public void profiles(String url, String playerID, String channelCode, String gameCode, List channelPlayerIDs, String accessToken,
                         Function2<Result, JSONObject, Unit> callback) {
        Network.request("POST", url + "mobileauth/v2/players/" + playerID + "/channels/" + channelCode + "/profiles",
                Network.body("gameCode", gameCode, "channelPlayerIDs", channelPlayerIDs, "accessToken", accessToken), callback);
    }
}
