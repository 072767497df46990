/*
 * Stand-in for the Helio API server, which can't be reached here: a small HTTP server on
 * 127.0.0.1 that keeps users, their libraries, the ETS100 accounts with their works, redeem codes
 * and release info from a data file, and answers the app's calls from that state. JSON in and out;
 * errors are {"error": "..."} with a fitting status. Run alone: main(dataFile [port]).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
    // The whole state, as read from the data file; tests may change it while the server runs.
    public final JSONObject data;
    // Every request as "METHOD path", in arrival order.
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final HttpServer server;

    public ApiServer(String dataFile, int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("API stand-in listening on " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        int status;
        JSONObject reply;
        try {
            try {
                byte[] body = exchange.getRequestBody().readAllBytes();
                reply = route(method, path, exchange, body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8)));
                status = reply == null ? 204 : 200;
            } catch (Failure failure) {
                status = failure.status;
                reply = new JSONObject().put("error", failure.getMessage());
            }
        } catch (JSONException e) {
            status = 400;
            reply = new JSONObject();
        }
        if (reply == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private JSONObject route(String method, String path, HttpExchange exchange, JSONObject in) throws JSONException {
        JSONObject release = data.getJSONObject("release");
        if (method.equals("GET") && path.equals("/api/client/releases/android")) {
            return release;
        }
        String version = exchange.getRequestHeaders().getFirst("X-Xenon-Version");
        if (version == null || Integer.parseInt(version) < release.optInt("minimum")) {
            throw new Failure(426, "当前版本过旧，请更新 Xenon");
        }
        if (method.equals("POST") && path.equals("/api/client/session")) {
            JSONObject user = find(data.getJSONArray("users"), "username", in.optString("username"));
            if (user == null || !user.getString("password").equals(in.optString("password"))) {
                throw new Failure(401, "用户名或密码错误");
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, user);
            return new JSONObject().put("token", token);
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        JSONObject user = sessions.get(token);
        if (user == null) {
            throw new Failure(401, "登录已失效，请重新登录");
        }
        JSONObject account = user.isNull("ets") ? null : find(data.getJSONArray("ets_accounts"), "phone", user.getString("ets"));
        switch (method + " " + path) {
            case "DELETE /api/client/session":
                sessions.remove(token);
                return null;
            case "GET /api/client/library":
                return library(user, account);
            case "POST /api/client/library/sync":
                if (account == null) {
                    throw new Failure(400, "尚未绑定 ETS100 账号");
                }
                JSONArray ids = new JSONArray();
                JSONArray works = account.getJSONArray("works");
                for (int i = 0; i < works.length(); i++) {
                    ids.put(works.getJSONObject(i).getLong("id"));
                }
                user.put("works", ids);
                return new JSONObject().put("count", ids.length()).put("unavailable_statuses", account.optJSONArray("unavailable_statuses"));
            case "POST /api/client/ets":
                JSONObject linked = find(data.getJSONArray("ets_accounts"), "phone", in.optString("phone"));
                if (linked == null || !linked.getString("password").equals(in.optString("password"))) {
                    throw new Failure(400, "ETS100 手机号或密码错误");
                }
                user.put("ets", linked.getString("phone"));
                return new JSONObject().put("phone", linked.getString("phone"));
            case "DELETE /api/client/ets":
                user.put("ets", JSONObject.NULL);
                return null;
            case "POST /api/client/wallet/redeem":
                JSONObject code = find(data.getJSONArray("codes"), "code", in.optString("code"));
                if (code == null || code.optBoolean("used")) {
                    throw new Failure(400, "兑换码无效或已使用");
                }
                code.put("used", true);
                user.put("balance", user.getInt("balance") + code.getInt("amount"));
                return new JSONObject().put("balance", user.getInt("balance"));
            default:
                break;
        }
        if (path.startsWith("/api/client/homework/") && (method.equals("GET") || method.equals("POST"))) {
            String id = path.substring("/api/client/homework/".length());
            JSONArray owned = user.getJSONArray("works");
            for (int i = 0; i < owned.length(); i++) {
                if (owned.get(i).toString().equals(id)) {
                    return work(owned.getLong(i));
                }
            }
            throw new Failure(404, "作业不存在");
        }
        throw new Failure(404, "没有这个接口");
    }

    private JSONObject library(JSONObject user, JSONObject account) throws JSONException {
        JSONArray works = new JSONArray();
        JSONArray owned = user.getJSONArray("works");
        for (int i = 0; i < owned.length(); i++) {
            JSONObject work = work(owned.getLong(i));
            works.put(new JSONObject().put("id", work.get("id")).put("title", work.get("title")).put("status", work.get("status")).put("starts_at", work.get("starts_at")));
        }
        return new JSONObject()
                .put("user", new JSONObject().put("username", user.get("username")).put("balance", user.get("balance")))
                .put("ets", account == null ? JSONObject.NULL : new JSONObject().put("phone", account.get("phone")))
                .put("works", works);
    }

    // A work with its nodes, looked up by id among the ETS100 accounts' works.
    private JSONObject work(long id) throws JSONException {
        JSONArray accounts = data.getJSONArray("ets_accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject work = find(accounts.getJSONObject(i).getJSONArray("works"), "id", Long.toString(id));
            if (work != null) {
                return work;
            }
        }
        throw new Failure(404, "作业不存在");
    }

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }
}
