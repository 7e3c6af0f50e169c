// Stand-in for the platform's gateway server (the platform server is not rebuilt): a small HTTP
// server on this machine, its state in memory, that answers the calls the program makes: channel
// binding, player lookup by channel ID, profiles, log intake, JA1 codes and email sign-in.
// Start it alone: see README ("The gateway stand-in").
package com.zalvovan.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GatewayServer {
    /** The platform's channels by code: their name and the key of a channel player ID in profiles. */
    private static final String[][] CHANNELS = {{"1", "Facebook", "facebookKey"}};
    /** This server's region, reported with JA1 players. */
    static final String REGION = "KR";

    private static HttpServer server;
    /** Channel bindings: {playerID, channelCode, channelID, channelPlayerID}. */
    private static final List<String[]> bindings = new ArrayList<>();
    private static final List<JSONObject> logs = new ArrayList<>();
    /** JA1 codes: code to {playerID, deviceKey, callerId, seq}. */
    private static final Map<String, JSONObject> codes = new LinkedHashMap<>();
    private static int lastSeq;
    private static final Map<String, String> userKeys = new HashMap<>();

    public static void main(String[] args) {
        start(Integer.parseInt(args[0]));
        System.out.println("gateway listening on 127.0.0.1:" + args[0]);
    }

    /** Starts listening on 127.0.0.1:port, unless this or another gateway listens there already. */
    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", GatewayServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The log records received so far. */
    public static synchronized List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        int status = 200;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                    query(exchange.getRequestURI().getRawQuery()), body.isEmpty() ? new JSONObject() : new JSONObject(body));
            if (answer == null) {
                status = 404;
                answer = error(404, "Not found");
            }
        } catch (JSONException e) {
            status = 400;
            answer = error(400, e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized JSONObject answer(String request, Map<String, String> query, JSONObject body) throws JSONException {
        String[] path = request.split("[ /]");
        if (request.matches("POST /mobileauth/v2/players/[^/]+/channels/[^/]+")) {
            return bind(path[5], path[7], body.optString("channelID"), body.optString("channelPlayerID"));
        }
        if (request.matches("POST /mobileauth/v2/players/[^/]+/channels/[^/]+/profiles")) {
            return profiles(path[7], body.optJSONArray("channelPlayerIDs"));
        }
        if (request.matches("GET /mobileauth/v2/channels/[^/]+/players")) {
            JSONArray players = new JSONArray();
            for (String[] binding : bindings) {
                if (binding[1].equals(channel(path[5], 1, 0)) && binding[2].equals(query.get("channelID"))) players.put(binding[0]);
            }
            return ok().put("players", players);
        }
        if (request.equals("POST /logs")) {
            logs.add(body);
            return ok();
        }
        if (request.equals("POST /ja1/codes")) {
            return registerCode(body);
        }
        if (request.equals("GET /ja1/codes")) {
            String latest = null;
            for (Map.Entry<String, JSONObject> code : codes.entrySet()) {
                if (samePlayer(code.getValue(), query.get("playerID"), query.get("deviceKey"))) latest = code.getKey();
            }
            return latest == null ? error(4041, "No code is registered for this player") : ok().put("code", latest);
        }
        if (request.matches("GET /ja1/codes/[^/]+")) {
            JSONObject code = codes.get(path[4]);
            if (code == null || !code.optString("callerId").equals(query.get("callerId"))) return error(4042, "Code is not registered");
            return ok().put("player", new JSONObject().put("playerID", code.get("playerID")).put("seq", code.get("seq")).put("region", REGION));
        }
        if (request.equals("POST /ja1/players")) {
            JSONObject code = codes.get(body.optString("gameCode"));
            if (code == null || code.getLong("seq") <= body.optLong("lastValue")) return error(4043, "No newer player for this code");
            return ok().put("playerID", code.get("playerID")).put("seq", code.get("seq"));
        }
        if (request.equals("POST /emailauth/signin")) {
            String email = body.getString("email");
            if (!userKeys.containsKey(email)) userKeys.put(email, "U" + (userKeys.size() + 1));
            return ok().put("accessToken", UUID.randomUUID().toString()).put("expiresIn", 3600)
                    .put("userKey", userKeys.get(email)).put("values", new JSONObject().put("email", email));
        }
        return null;
    }

    private static JSONObject bind(String playerID, String channelCode, String channelID, String channelPlayerID) throws JSONException {
        for (String[] binding : bindings) {
            if (binding[1].equals(channelCode) && binding[3].equals(channelPlayerID)) {
                if (binding[0].equals(playerID)) return ok();
                return error(1003, "Channel player " + channelPlayerID + " is bound to another player");
            }
        }
        bindings.add(new String[] {playerID, channelCode, channelID, channelPlayerID});
        return ok();
    }

    private static JSONObject profiles(String channelCode, JSONArray channelPlayerIDs) throws JSONException {
        JSONArray players = new JSONArray();
        for (int i = 0; channelPlayerIDs != null && i < channelPlayerIDs.length(); i++) {
            for (String[] binding : bindings) {
                if (binding[1].equals(channelCode) && binding[3].equals(channelPlayerIDs.getString(i))) {
                    players.put(new JSONObject().put("playerId", binding[0]).put(channel(channelCode, 0, 2), binding[3]));
                }
            }
        }
        return new JSONObject().put("resultCode", 200).put("resultData", new JSONObject().put("players", players));
    }

    private static JSONObject registerCode(JSONObject body) throws JSONException {
        String code = body.getString("gameCode");
        if (body.isNull("playerID") || body.getString("playerID").isEmpty()) return error(4001, "No player is named for this code");
        JSONObject holder = codes.get(code);
        if (holder != null && !samePlayer(holder, body.optString("playerID"), body.optString("deviceKey"))) {
            return error(4091, "Code is held by another player");
        }
        codes.put(code, new JSONObject().put("playerID", body.opt("playerID")).put("deviceKey", body.optString("deviceKey"))
                .put("callerId", body.optString("callerId")).put("seq", ++lastSeq));
        return ok();
    }

    private static boolean samePlayer(JSONObject code, String playerID, String deviceKey) {
        return code.optString("playerID").equals(playerID) && code.optString("deviceKey").equals(deviceKey);
    }

    /** The column `to` of the channel whose column `by` is value (0 code, 1 name, 2 ID key). */
    private static String channel(String value, int by, int to) {
        for (String[] channel : CHANNELS) {
            if (channel[by].equals(value)) return channel[to];
        }
        return "";
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        return query;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("errorCode", 0);
    }

    private static JSONObject error(int errorCode, String message) {
        try {
            return new JSONObject().put("errorCode", errorCode).put("errorMessage", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
