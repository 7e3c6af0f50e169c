/*
 * Bridges native callers to EmailAuth by turning JSON text into Java collections, calling
 * EmailAuth, and turning the results back into JSON text. nmg_emailauth_execute reports its
 * response through a callback: the response is wrapped in an NMGMessage for the caller's
 * handlerNum and posted with NMGUnityPlayer.sendMessage. The token and value getters return their
 * JSON strings directly. Malformed JSON input is only printed, so the work goes on with an empty
 * parameter map or an empty key set.
 */
package com.zalvovan.unity;

import com.zalvovan.EmailAuth;
import com.zalvovan.Log;
import com.zalvovan.emailauth.Callback;
import com.zalvovan.emailauth.EmailAuthToken;
import com.zalvovan.emailauth.Request;
import com.zalvovan.emailauth.Response;
import com.zalvovan.util.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMGEmailAuthUnity {
    public static final String VERSION = "4.9.0.1.1";

    private static final String TAG = NMGEmailAuthUnity.class.getSimpleName();

    // ------------------------------------------------------------------------
    //    네이티브 코드 호출 메소드
    // ------------------------------------------------------------------------

    /**
     * (public native) 업무를 실행한다.
     */
    public static int nmg_emailauth_execute(final int action, final String params, final int handlerNum) {
        Log.i(TAG, "nmg_emailauth_execute. action: " + action + ", params: " + params);
        // The map starts empty, so when params is not valid JSON object text the exception is
        // swallowed and the request goes out with no parameters rather than no map.
        Map<String, Object> map = new HashMap<>();
        try {
            map = Utils.toMap(new JSONObject(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Request request = new Request();
        request.action = action;
        request.params = map;
        // The callback builds a JSON object with resultCode, resultMessage and, when present,
        // resultData copied key by key. A null response sends nothing, so the handler gets no
        // message in that case.
        request.callback = new Callback() {
            @Override
            public void onReceived(Response response) {
                if (null != response) {
                    final JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("resultCode", response.resultCode);
                        jsonObject.put("resultMessage", response.resultMessage);
                        if (null != response.resultData) {
                            JSONObject json = new JSONObject();

                            for (String key : response.resultData.keySet()) {
                                json.put(key, response.resultData.get(key));
                            }

                            jsonObject.put("resultData", json);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    NMGMessage message = new NMGMessage(handlerNum);
                    message.put("response", jsonObject);
                    NMGUnityPlayer.sendMessage(message);
                }
            }
        };
        // The int from EmailAuth.execute is passed through unchanged; the response itself reaches
        // the caller only through the callback above.
        return EmailAuth.execute(request);
    }

    /**
     * (public native) 토큰 정보를 가져온다.
     */
    public static String nmg_emailauth_getToken() {
        Log.i(TAG, "nmg_emailauth_getToken");

        // The token fields are read directly, so this relies on EmailAuth.getToken returning a
        // non-null object.
        EmailAuthToken tokenInfo = EmailAuth.getToken();

        JSONObject json = new JSONObject();
        try {
            json.put("accessToken", tokenInfo.accessToken);
            json.put("expiresIn", tokenInfo.expiresIn);
            json.put("userKey", tokenInfo.userKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "expiresIn: " + tokenInfo.expiresIn);
        return json.toString();
    }

    /**
     * (public native) 개인정보 정보를 가져온다.
     */
    public static String nmg_emailauth_getValues(final String keysVar) {
        Log.i(TAG, "nmg_emailauth_getValues. keys: " + keysVar);
        // keysVar is read as a JSON array and each element is turned into a string, so ["a", 1]
        // gives the keys "a" and "1". Duplicate entries collapse in the set.
        Set<String> keys = new HashSet<>();

        try {
            JSONArray jsonArray = new JSONArray(keysVar);
            for (int i = 0; i < jsonArray.length(); i++) {
                keys.add(jsonArray.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If EmailAuth.getValues returns null, the loop below is skipped and the method returns
        // "{}".
        Map<String, Object> properties = EmailAuth.getValues(keys);

        JSONObject json = new JSONObject();
        if (null != properties) {
            for (String key : properties.keySet()) {
                try {
                    json.put(key, properties.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d(TAG, json.toString());
        return json.toString();
    }
}
