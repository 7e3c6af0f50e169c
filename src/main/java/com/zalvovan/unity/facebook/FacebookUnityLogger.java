package com.zalvovan.unity.facebook;

import com.zalvovan.Log;
import com.zalvovan.core.Network;
import com.zalvovan.logger.LogLevel;

/**
 * Writes each record to the log at its level and sends it, with the channel code and its error
 * code, to the gateway.
 */
public class FacebookUnityLogger {
    private static final String TAG = "FacebookUnity";
    public static final String WARNING_JSON_PARSING = "W-JSON-PARSING";

    private final String channelCode;

    public FacebookUnityLogger(String channelCode) {
        this.channelCode = channelCode;
    }

    public void logNetworkCheck(LogLevel level, String message, String errorCode) {
        String line = "[" + errorCode + "] " + message;
        switch (level) {
            case Verbose: Log.v(TAG, line); break;
            case Debug: Log.d(TAG, line); break;
            case Info: Log.i(TAG, line); break;
            case Warning: Log.w(TAG, line); break;
            default: Log.e(TAG, line); break;
        }
        FacebookLog.send(Network.body("type", "log", "channelCode", channelCode, "level", level.name(), "message", message,
                "errorCode", errorCode));
    }
}
