/*
 * Checks how NMGMessage turns a handler number, an optional Result and typed values into JSON, and
 * which Result values count as success.
 */
package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvovan.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NMGMessageTest {
    @Test
    public void carriesHandlerResultAndEachKindOfValue() throws Exception {
        // A Result built from code, detail code and message is written under result with domain
        // com.zalvovan. The whole string is compared, so the key order domain, code, detailCode,
        // message is also fixed.
        NMGMessage message = new NMGMessage(7, new Result(65538, 12, "failed"));
        message.put("text", "a");
        message.put("number", 2.5);
        message.put("flag", true);
        // A map holding a list with a null becomes nested JSON and keeps the null as JSON null. A
        // put with a null value still writes the key.
        message.put("map", Collections.singletonMap("k", Arrays.asList(1, null)));
        message.put("json", new JSONObject("{\"x\":1}"));
        message.put("none", null);
        JSONObject json = new JSONObject(message.toString());
        assertEquals(7, json.getInt("handlerNum"));
        assertEquals("{\"domain\":\"com.zalvovan\",\"code\":65538,\"detailCode\":12,\"message\":\"failed\"}",
                json.getJSONObject("result").toString());
        assertEquals("a", json.getString("text"));
        assertEquals(2.5, json.getDouble("number"), 0);
        assertTrue(json.getBoolean("flag"));
        assertEquals("{\"k\":[1,null]}", json.getJSONObject("map").toString());
        assertEquals(1, json.getJSONObject("json").getInt("x"));
        assertTrue(json.has("none") && json.isNull("none"));
        // A message built with only a handler number writes no result key.
        assertFalse(new JSONObject(new NMGMessage(3).toString()).has("result"));
    }

    @Test
    public void onlyCodeZeroIsSuccess() {
        // isSuccess depends only on the code being 0, whatever the domain or message. For example,
        // Result(1, 0, "failed") has code 1 and detail code 0, so it fails, and code -1 fails as
        // well.
        assertTrue(new Result(0, "Success").isSuccess());
        assertTrue(new Result("facebook", 0, "ok").isSuccess());
        assertFalse(new Result(1, 0, "failed").isSuccess());
        assertFalse(new Result(-1, "cancel").isSuccess());
    }
}
