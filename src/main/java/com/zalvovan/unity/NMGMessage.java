package com.zalvovan.unity;

import com.zalvovan.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer to Unity: {"handlerNum": n, "result": {domain, code, detailCode, message}, ...} with
 * each value put; maps and lists become JSON objects and arrays, null becomes JSON null.
 */
public class NMGMessage {
    private final JSONObject json = new JSONObject();

    public NMGMessage(int handlerNum) {
        put("handlerNum", handlerNum);
    }

    public NMGMessage(int handlerNum, Result result) {
        this(handlerNum);
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("domain", result.getDomain());
            resultJson.put("code", result.getCode());
            resultJson.put("detailCode", result.getDetailCode());
            resultJson.put("message", result.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        put("result", resultJson);
    }

    public void put(String key, Object value) {
        try {
            json.put(key, JSONObject.wrap(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
