package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the 4399 platform's servers (not rebuilt here): one small HTTP server on 127.0.0.1 at a
 * free port, answering the SDK's requests from the data file standin/platform.json (the games' config
 * and newest builds, the users and their tokens). start() points the SDK's HTTP client at it through
 * the client's setting, the system property m4399.http.base.
 */
public class PlatformServer {
    private static JSONObject data;

    private final HttpServer server;

    private PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/openapi/game-config.html", this::gameConfig);
        route("/openapi/game-upgrade.html", this::upgrade);
        route("/openapi/oauth-getInfoByRefresh.html", this::userByRefresh);
        route("/openapi/oauth.html", this::oauth);
        server.createContext("/download/", this::download);
        server.start();
    }

    public static PlatformServer start() throws IOException {
        PlatformServer platform = new PlatformServer();
        System.setProperty("m4399.http.base", "http://127.0.0.1:" + platform.server.getAddress().getPort());
        return platform;
    }

    /**
     * Stops answering; the SDK's requests then fail as with the network down.
     */
    public void stop() {
        server.stop(0);
    }

    public static JSONObject data() {
        if (data == null) {
            try {
                data = new JSONObject(new String(read(PlatformServer.class.getResourceAsStream("platform.json")), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("platform.json", e);
            }
        }
        return data;
    }

    /**
     * The user whose field has that value in the data, or null.
     */
    public static JSONObject user(String field, String value) {
        JSONArray users = data().optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (value != null && value.equals(user.optString(field))) {
                return user;
            }
        }
        return null;
    }

    private static String gameKey(Map<String, String> form) throws JSONException {
        String device = form.get("device");
        return device == null ? null : new JSONObject(device).optString("GAME_KEY");
    }

    private static JSONObject game(Map<String, String> form) throws JSONException {
        String key = gameKey(form);
        return key == null ? null : data().getJSONObject("games").optJSONObject(key);
    }

    private JSONObject gameConfig(Map<String, String> form) throws JSONException {
        JSONObject game = game(form);
        if (game == null) {
            return failure("201", "游戏不存在");
        }
        JSONObject config = new JSONObject(game.toString());
        config.remove("build");
        config.put("key", gameKey(form));
        return success(config);
    }

    private JSONObject upgrade(Map<String, String> form) throws JSONException, IOException {
        JSONObject game = game(form);
        if (game == null) {
            return failure("201", "游戏不存在");
        }
        JSONObject build = game.getJSONObject("build");
        JSONObject result = new JSONObject().put("version", build.getString("version"));
        InputStream file = build.has("file") ? PlatformServer.class.getResourceAsStream(build.getString("file")) : null;
        if (file != null) {
            result.put("size", read(file).length);
            result.put("download_url", "https://sdk-api.example/download/" + build.getString("file"));
        }
        return success(result);
    }

    private JSONObject userByRefresh(Map<String, String> form) throws JSONException {
        JSONObject user = user("refresh_token", form.get("refresh_token"));
        return user == null ? failure("104", "refresh_token 无效") : success(userJson(user));
    }

    private JSONObject oauth(Map<String, String> form) throws JSONException {
        JSONObject user = user("state", form.get("state"));
        if (user == null || !user.optString("code").equals(form.get("code"))) {
            JSONObject answer = failure("99", "请重新登录");
            answer.put("result", "https://login.example/oauth2/authorize.html?state=" + form.get("state"));
            return answer;
        }
        return success(userJson(user));
    }

    // The user as the platform answers it: no refresh token, no account type.
    private static JSONObject userJson(JSONObject user) throws JSONException {
        JSONObject result = new JSONObject(user.toString());
        result.remove("refresh_token");
        result.remove("account_type");
        return result;
    }

    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/download/".length());
        InputStream file = PlatformServer.class.getResourceAsStream(name);
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = read(file);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static JSONObject success(JSONObject result) throws JSONException {
        return new JSONObject().put("code", "100").put("message", "成功").put("result", result);
    }

    private static JSONObject failure(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private interface Route {
        JSONObject answer(Map<String, String> form) throws JSONException, IOException;
    }

    private void route(String path, Route route) {
        server.createContext(path, exchange -> {
            byte[] body;
            try {
                body = route.answer(form(exchange)).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                body = new byte[0];
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(body.length == 0 ? 500 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
