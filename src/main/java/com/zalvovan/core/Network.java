package com.zalvovan.core;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Result;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * JSON calls to the platform gateway, made one at a time off the main thread. A call that fails
 * answers code 65538 with the server's errorCode as the detail code and the HTTP status, and the
 * body it got (an empty JSONObject when there is none).
 */
public class Network {
    public static final int NETWORK_ERROR = 65538;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Calls url and answers the callback on the main thread. */
    public static void request(String method, String url, JSONObject body, Function2<Result, JSONObject, Unit> callback) {
        background(() -> {
            Pair<Result, JSONObject> answer = call(method, url, body);
            new Handler(Looper.getMainLooper()).post(() -> callback.invoke(answer.getFirst(), answer.getSecond()));
        });
    }

    public static void background(Runnable task) {
        executor.execute(task);
    }

    /** Calls url on this thread; body may be null for a GET. */
    public static Pair<Result, JSONObject> call(String method, String url, JSONObject body) {
        int status = 0;
        JSONObject response = new JSONObject();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            if (!text.isEmpty()) response = new JSONObject(text);
            if (status < 400) return new Pair<>(new Result(0, "Success"), response);
            return new Pair<>(new Result(NETWORK_ERROR, response.optInt("errorCode"), "HTTP error", status), response);
        } catch (IOException | JSONException e) {
            return new Pair<>(new Result(NETWORK_ERROR, 0, "Network error: " + e, status), response);
        }
    }

    /** A gateway answer as a Result: a failed call, a non-zero errorCode, or success. */
    public static Result check(Result result, JSONObject response) {
        if (!result.isSuccess()) return result;
        int errorCode = response.optInt("errorCode");
        return errorCode == 0 ? result : new Result(NETWORK_ERROR, errorCode, response.optString("errorMessage"));
    }

    /** A request body from names and values; null values are sent as JSON null. */
    public static JSONObject body(Object... namesAndValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                body.put((String) namesAndValues[i], JSONObject.wrap(namesAndValues[i + 1]));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        }
    }
}
