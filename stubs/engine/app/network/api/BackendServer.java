package app.network.api;

import android.content.Context;

import app.util.AppUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's backend (BackendApi: sign-in, registration, linking a Vinli account):
 * one small HTTP server on this machine (loopback, ephemeral port). start() points the app's
 * "backend.url" setting at it. A well-formed request (its fields present and not empty) is
 * answered 200; an empty or malformed one gets 400 with {"error":{"message":...}}, and a Vinli link
 * without a token this server issued gets 401. It keeps only the ids and tokens it handed out and
 * the requests it received.
 */
public final class BackendServer {
    private static BackendServer instance;

    /** "METHOD path" of each request received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> identities = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private String url;

    /** Starts the server once, then (every call) points the app's backend setting at it. */
    public static synchronized BackendServer start(Context context) {
        if (instance == null) {
            instance = new BackendServer();
        }
        context.getSharedPreferences(AppUtils.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString("backend.url", instance.url).commit();
        return instance;
    }

    private BackendServer() {
        // Started from a daemon thread so that the server's threads are daemons too.
        Thread starter = new Thread(() -> {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", this::handle);
                server.start();
                String address = server.getAddress().getAddress().getHostAddress();
                url = "http://" + (address.contains(":") ? "[" + address + "]" : address)
                        + ":" + server.getAddress().getPort() + "/";
            } catch (IOException e) {
                throw new IllegalStateException("Backend stand-in failed to start", e);
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        received.add(exchange.getRequestMethod() + " " + path);
        JsonObject body;
        try (InputStream in = exchange.getRequestBody()) {
            JsonElement parsed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            body = null;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || body == null) {
            reply(exchange, 400, error("Malformed request"));
            return;
        }
        switch (path) {
            case "/v1/login":
                if (empty(body, "username") || empty(body, "password")) {
                    reply(exchange, 400, error("Username and password are required"));
                } else {
                    reply(exchange, 200, session(body.get("username").getAsString()));
                }
                break;
            case "/v1/register":
                if (empty(body, "username")) {
                    reply(exchange, 400, error("Username is required"));
                } else {
                    identityId(body.get("username").getAsString());
                    reply(exchange, 200, new JsonObject());
                }
                break;
            case "/v1/vinli/login":
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !tokens.containsKey(auth.replace("Bearer ", ""))) {
                    reply(exchange, 401, error("Not signed in"));
                } else if (empty(body, "email") || empty(body, "password")) {
                    reply(exchange, 400, error("E-mail and password are required"));
                } else {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("deviceId", body.get("email").getAsString());
                    reply(exchange, 200, answer);
                }
                break;
            default:
                reply(exchange, 404, error("Not found"));
        }
    }

    /** The answer to a sign-in: a token and the user's workspace. */
    private JsonObject session(String username) {
        String token = "token-" + username + "-" + tokens.size();
        tokens.put(token, username);
        JsonObject app = new JsonObject();
        app.addProperty("id", "fleet");
        app.addProperty("apiKey", "backend-stand-in");
        JsonObject authorization = new JsonObject();
        authorization.addProperty("id", identityId(username));
        JsonObject clientConfig = new JsonObject();
        clientConfig.add("clientConfigs", new com.google.gson.JsonArray());
        clientConfig.add("orgs", new com.google.gson.JsonArray());
        JsonObject identity = new JsonObject();
        identity.addProperty("isCustomer", false);
        identity.addProperty("isSdkMonitoring", true);
        JsonObject workspace = new JsonObject();
        workspace.add("app", app);
        workspace.add("authorization", authorization);
        workspace.add("clientConfig", clientConfig);
        workspace.add("identityHuman", identity);
        workspace.addProperty("currentWorkspace", true);
        JsonObject answer = new JsonObject();
        answer.addProperty("accessToken", token);
        answer.add("workspace", workspace);
        return answer;
    }

    private int identityId(String username) {
        return identities.computeIfAbsent(username, name -> identities.size() + 1);
    }

    private static boolean empty(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || !value.isJsonPrimitive() || value.getAsString().isEmpty();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
