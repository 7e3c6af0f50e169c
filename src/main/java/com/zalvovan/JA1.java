package com.zalvovan;

import android.net.Uri;

import com.zalvovan.base.PlatformDetails;
import com.zalvovan.core.Network;
import com.zalvovan.core.SessionImpl;

import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

import kotlin.Unit;

/**
 * Game codes that carry a player from one game to another: this session's player registers a
 * code on the gateway, and another game verifies it or loads the player. Listeners, which may be
 * null, are answered on the main thread.
 */
public class JA1 {
    public interface OnGetCodeListener {
        void onGetCode(Result result, String code);
    }

    public interface OnSetCodeListener {
        void onSetCode(Result result);
    }

    public interface OnVerifyListener {
        void onVerify(Result result, JSONObject playerInfo);
    }

    public interface OnLoadListener {
        void onLoad(Result result);
    }

    /** The code this session's player registered, or a failure and null. */
    public static void requestRegisteredCode(OnGetCodeListener listener) {
        SessionImpl session = SessionImpl.getInstance();
        Network.request("GET", url("ja1/codes?playerID=" + Uri.encode(session.getPlayerID()) + "&deviceKey="
                + Uri.encode(session.getDeviceKey())), null, (result, response) -> {
            Result checked = Network.check(result, response);
            if (listener != null) listener.onGetCode(checked, checked.isSuccess() ? response.optString("code") : null);
            return Unit.INSTANCE;
        });
    }

    /** A new code, made here. */
    public static String generateCode() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
    }

    /** Registers the code for this session's player under callerId. */
    public static void registCode(String gameCode, String callerId, OnSetCodeListener listener) {
        SessionImpl session = SessionImpl.getInstance();
        Network.request("POST", url("ja1/codes"), Network.body("gameCode", gameCode, "callerId", callerId,
                "playerID", session.getPlayerID(), "deviceKey", session.getDeviceKey()), (result, response) -> {
            if (listener != null) listener.onSetCode(Network.check(result, response));
            return Unit.INSTANCE;
        });
    }

    /** The registering player's info {playerID, seq, region}, or a failure and null. */
    public static void verifyCode(String gameCode, String callerId, OnVerifyListener listener) {
        Network.request("GET", url("ja1/codes/" + Uri.encode(gameCode) + "?callerId=" + Uri.encode(callerId)), null, (result, response) -> {
            Result checked = Network.check(result, response);
            if (listener != null) listener.onVerify(checked, checked.isSuccess() ? response.optJSONObject("player") : null);
            return Unit.INSTANCE;
        });
    }

    /** Makes the player registered under gameCode after lastValue this session's player. */
    public static void loadPlayerID(int section, String gameCode, long lastValue, OnLoadListener listener) {
        Network.request("POST", url("ja1/players"), Network.body("section", section, "gameCode", gameCode, "lastValue", lastValue),
                (result, response) -> {
                    Result checked = Network.check(result, response);
                    if (checked.isSuccess()) SessionImpl.getInstance().setPlayerID(response.optString("playerID"));
                    if (listener != null) listener.onLoad(checked);
                    return Unit.INSTANCE;
                });
    }

    private static String url(String path) {
        return PlatformDetails.INSTANCE.getGatewayUrlAuth() + path;
    }
}
