/*
 * Exposes JA1 game-code operations to native callers: requesting, generating, registering and
 * verifying a code, and loading a player ID. Each listener-based method takes a handlerNum. When
 * it is 0, the JA1 call gets a null listener and nothing is sent back. Otherwise the listener
 * wraps the Result and any extra fields in an NMGMessage for that handler and posts it through
 * NMGUnityPlayer.sendMessage. nmg_ja1_generateCode takes no handler and returns the JA1 string
 * directly.
 */
package com.zalvovan.unity;

import com.zalvovan.JA1;
import com.zalvovan.Log;
import com.zalvovan.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGJA1Unity {
    public static final String VERSION = "4.9.0.1.1";

    private static final String TAG = NMGJA1Unity.class.getSimpleName();

    // ------------------------------------------------------------------------
    //    네이티브 코드 호출 메소드
    // ------------------------------------------------------------------------

    /**
     * (public native) JA1 전략을 위한 게임 코드를 요청한다.
     */
    public static void nmg_ja1_requestRegisteredCode(final int handlerNum) {
        Log.i(TAG, "nmg_ja1_requestRegisteredCode");

        // A handlerNum of 0 means the caller wants no reply, so no listener is created and JA1
        // receives null.
        if(0 == handlerNum) {
            JA1.requestRegisteredCode(null);
        } else {
            JA1.requestRegisteredCode(new JA1.OnGetCodeListener() {
                @Override
                public void onGetCode(Result result, String code) {
                    NMGMessage message = new NMGMessage(handlerNum, result);
                    // The code is attached whether or not the result reports success.
                    message.put("code", code);
                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    /**
     * (public native) 게임의 고유 식별자를 생성한다.
     */
    public static String nmg_ja1_generateCode() {
        Log.i(TAG, "nmg_ja1_generateCode");

        return JA1.generateCode();
    }

    /**
     * (public native) JA1 전략을 위한 게임 코드를 등록한다.
     */
    public static void nmg_ja1_registerCode(String gameCode, String callerId, final int handlerNum) {
        Log.i(TAG, "nmg_ja1_registerCode");

        if(0 == handlerNum) {
            JA1.registCode(gameCode, callerId, null);
        } else {
            JA1.registCode(gameCode, callerId, new JA1.OnSetCodeListener() {
                @Override
                public void onSetCode(Result result) {
                    NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
                }
            });
        }
    }

    /**
     * (public native) JA1 전략을 위한 게임 코드의 유효성을 검사한다.
     */
    public static void nmg_ja1_verifyCode(String gameCode, String callerId, final int handlerNum) {
        Log.i(TAG, "nmg_ja1_verifyCode");

        if(0 == handlerNum) {
            JA1.verifyCode(gameCode, callerId, null);
        } else {
            JA1.verifyCode(gameCode, callerId, new JA1.OnVerifyListener() {
                @Override
                public void onVerify(Result result, JSONObject playerInfo) {
                    NMGMessage message = new NMGMessage(handlerNum, result);

                    // Player fields are copied only on success with a non-null playerInfo.
                    // JSONObject.get throws JSONException for an absent key, so a missing playerID
                    // skips seq and region too. The message with the Result is still sent in that
                    // case.
                    if(null != playerInfo && result.isSuccess()) {
                        try {
                            message.put("playerID", playerInfo.get("playerID"));
                            message.put("seq", playerInfo.get("seq"));
                            message.put("region", playerInfo.get("region"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    /**
     * (public native) Configure 에 설정한 전략을 위한 게임 코드를 플레이어를 불러오기 위한 게임 코드 구현
     */
    public static void nmg_ja1_loadPlayerID(int section, String gameCode, long lastValue, final int handlerNum) {
        Log.i(TAG, "nmg_ja1_loadPlayerID");

        if(0 == handlerNum) {
            JA1.loadPlayerID(section, gameCode, lastValue, null);
        } else {
            // section, gameCode and lastValue go to JA1 unchanged, and only the Result comes back
            // to the handler.
            JA1.loadPlayerID(section, gameCode, lastValue, new JA1.OnLoadListener() {
                @Override
                public void onLoad(Result result) {
                    NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
                }
            });
        }
    }
}
