/*
 * Starts one HttpServer per TLCloudTarget and TLCloudArea pair, lazily and only once, and keeps
 * them in the single instance that start() returns. The constructor binds every server on a daemon
 * thread and joins it, so urls is complete before start() copies each entry into a system
 * property; start() does that copy again on every call. The route is chosen only by the request
 * path: an unknown path gets 404, while a known one is checked for a POST, an api-key header and
 * non-empty fields before it gets an answer. One identities map serves every server, so the same
 * user name keeps the same id whichever target and area it signs in through.
 */
package com.mivaren.apis.util.auth;

import com.mivaren.apis.objects.TLCloudArea;
import com.mivaren.apis.objects.TLCloudTarget;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud's account (sign-in) service, the hosts TLAuthenticationHelpers names for
 * each target and area: one small HTTP server on this machine (loopback, ephemeral port) per
 * target and area. start() points the setting TLAuthenticationHelpers reads
 * ("com.tourmalinelabs.host.TARGET.AREA") at them. A POST with an api-key header and a JSON body
 * holding the endpoint's fields, none empty, is answered 200 in the shape the client parses; an
 * empty or malformed one gets 400 with {"error":{"message":...}}. It keeps only the identity ids
 * it handed out and the requests it received.
 */
public final class AccountServer {
    private static AccountServer instance;

    /** "TARGET.AREA path" of each request received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> identities = new ConcurrentHashMap<>();
    private final Map<String, String> urls = new ConcurrentHashMap<>();

    /** Starts the servers once, then (every call) points the host setting at them. */
    public static synchronized AccountServer start() {
        if (instance == null) {
            instance = new AccountServer();
        }
        for (Map.Entry<String, String> url : instance.urls.entrySet()) {
            System.setProperty("com.tourmalinelabs.host." + url.getKey(), url.getValue());
        }
        return instance;
    }

    /** The address of the server standing in for the host of target and area. */
    public String url(TLCloudTarget target, TLCloudArea area) {
        return urls.get(target + "." + area);
    }

    private AccountServer() {
        // Started from a daemon thread so that the servers' threads are daemons too and never keep
        // the process alive.
        Thread starter = new Thread(() -> {
            for (TLCloudTarget target : TLCloudTarget.values()) {
                for (TLCloudArea area : TLCloudArea.values()) {
                    String name = target + "." + area;
                    try {
                        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                        server.createContext("/", exchange -> handle(name, exchange));
                        server.start();
                        String address = server.getAddress().getAddress().getHostAddress();
                        urls.put(name, "http://" + (address.contains(":") ? "[" + address + "]" : address)
                                + ":" + server.getAddress().getPort());
                    } catch (IOException e) {
                        throw new IllegalStateException("Account server failed to start", e);
                    }
                }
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

    private void handle(String name, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        received.add(name + " " + path);
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String user = request.optString("username", request.optString("externalId"));
            String[] fields;
            switch (path) {
                case "/v1/identity-easy-register":
                case "/v1/identity-login":
                case "/v1/multi-tenant/identity-login":
                case "/v1/multi-tenant/identity-register":
                    fields = new String[]{user, request.optString("password")};
                    break;
                case "/v1/multi-tenant/sso-identity-register":
                    user = request.optString("ssoType") + ":" + request.optString("ssoToken");
                    fields = new String[]{request.optString("ssoType"), request.optString("ssoToken")};
                    break;
                case "/v1/identity-send-password-reset":
                    fields = new String[]{user};
                    break;
                default:
                    status = 404;
                    fields = new String[0];
                    answer.put("error", new JSONObject().put("message", "No such endpoint: " + path));
            }
            String apiKey = exchange.getRequestHeaders().getFirst("api-key");
            boolean wellFormed = "POST".equals(exchange.getRequestMethod()) && apiKey != null && !apiKey.isEmpty();
            for (String field : fields) {
                wellFormed &= !field.isEmpty();
            }
            if (status == 200 && !wellFormed) {
                status = 400;
                answer.put("error", new JSONObject().put("message", "Missing api-key or empty field"));
            } else if (status == 200 && !path.endsWith("password-reset")) {
                // Ids are handed out once per user; every sign-in gets a new access token.
                int id = identities.computeIfAbsent(user, u -> identities.size() + 1);
                answer.put("id", id).put("accessToken", UUID.randomUUID().toString());
                if (path.endsWith("easy-register")) {
                    answer.put("isClientActivated", true);
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject();
            try {
                answer.put("error", new JSONObject().put("message", "Malformed request: " + e.getMessage()));
            } catch (JSONException ignored) {
                /* Cannot happen */
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
