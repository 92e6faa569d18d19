/*
 * handle() merges the query string and the form body into one map and picks the answer by the last
 * path segment plus the action parameter, sending it with status 200. An unknown page, a JSON
 * error or the down switch gives status 503 with an error body. Each answer is built from copies
 * of, or reads from, the loaded data, so the data stays unchanged between requests.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers every path the app calls from the data file backend.json, computing each answer from the
 * request. start() also points every http(s) address at it, so the app's own addresses stay as
 * they are. setDown(true) makes every answer fail, as a server that is down would.
 */
public class BackendServer {

    private static HttpServer server;
    private static JSONObject data;
    private static volatile boolean down;

    public static synchronized void start() throws IOException {
        setDown(false);
        if (server != null) {
            return;
        }
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        final URL base = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") || protocol.equals("https") ? new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL(base, url.getFile()).openConnection();
            }
        } : null);
    }

    public static void setDown(boolean isDown) {
        down = isDown;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        String answer;
        try {
            answer = down ? null : answer(path.substring(path.lastIndexOf('/') + 1), params);
        } catch (JSONException e) {
            answer = null;
        }
        byte[] body = (answer != null ? answer : "{\"error\":\"unavailable\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (path.endsWith("timer.php") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(answer != null ? 200 : 503, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static String answer(String page, Map<String, String> params) throws JSONException {
        String action = params.getOrDefault("action", "");
        switch (page + "?" + action) {
            case "top_users.php?get_top_users":
                return topUsers(params.getOrDefault("phone_number", "")).toString();
            case "top_users.php?get_winners":
                return data.getJSONArray("winners").toString();
            case "timer.php?":
                return data.getString("timer");
            case "vip.php?get_history":
                return matching(data.getJSONArray("vip_orders"), "tell", params.get("tell"), "type", params.get("type")).toString();
            case "vip.php?get_info":
                return forPhone(data.getJSONObject("vip_info"), params.get("phone")).toString();
            case "shop.php?get_shop":
                return matching(data.getJSONArray("shop"), "type", params.get("type"), null, null).toString();
            case "new_dailyoffer.php?get_offer":
                return forPhone(data.getJSONObject("daily_offers"), params.get("phone")).toString();
            case "config?":
                return config().toString();
            case "cif?":
                return health(params.get("c")).toString();
            default:
                return null;
        }
    }

    /** Users by score, highest first, each with the score of the asking phone. */
    private static JSONArray topUsers(String phone) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        List<JSONObject> sorted = new ArrayList<>();
        int userScore = 0;
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            sorted.add(user);
            if (user.getString("phone_number").equals(phone)) {
                userScore = user.getInt("score");
            }
        }
        sorted.sort((a, b) -> b.optInt("score") - a.optInt("score"));
        JSONArray answer = new JSONArray();
        for (JSONObject user : sorted) {
            answer.put(new JSONObject(user.toString()).put("user_score", userScore));
        }
        return answer;
    }

    /** The items whose fields equal the given values (a null key matches every item). */
    private static JSONArray matching(JSONArray items, String key, String value, String key2, String value2) throws JSONException {
        JSONArray answer = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.optString(key).equals(value) && (key2 == null || item.optString(key2).equals(value2))) {
                answer.put(item);
            }
        }
        return answer;
    }

    /** The entry under the phone, or under "default" for any other phone. */
    private static Object forPhone(JSONObject byPhone, String phone) throws JSONException {
        return byPhone.has(phone) ? byPhone.get(phone) : byPhone.get("default");
    }

    /** The settings, with set-1046 as the JSON text of the filtered-channel list. */
    private static JSONObject config() throws JSONException {
        JSONArray settings = new JSONArray(data.getJSONArray("settings").toString());
        settings.put(new JSONObject().put("key", "set-1046").put("value", data.getJSONArray("channels").toString()));
        return new JSONObject().put("data", new JSONObject().put("settings", settings));
    }

    /** Whether one channel is filtered: a channel missing from the list is not. */
    private static JSONObject health(String channelId) throws JSONException {
        JSONArray channels = data.getJSONArray("channels");
        boolean isFilter = false;
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            if (String.valueOf(channel.getInt("channelId")).equals(channelId)) {
                isFilter = channel.getBoolean("isFilter");
            }
        }
        return new JSONObject().put("data", new JSONObject().put("channelId", Integer.parseInt(channelId)).put("isFilter", isFilter));
    }
}
