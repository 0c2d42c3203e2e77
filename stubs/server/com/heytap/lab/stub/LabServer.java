package com.heytap.lab.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's servers (card feed, decisions, ringtone files, event upload, config):
 * one small HTTP server on 127.0.0.1 that the start command and the tests run. Each area adds its
 * routes in its own class, registered in {@link #start()}. It keeps what clients send
 * ({@link #received}) and answers from what it holds.
 */
public final class LabServer {

    /** The system property that points the app's base URLs at this server. */
    public static final String PROPERTY = "lab.server";

    /** Handles one request to a route. */
    public interface Route {
        void handle(HttpExchange exchange, byte[] body) throws IOException;
    }

    /** A request as it reached the server. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().toString();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static final Gson GSON = new Gson();
    public static final List<Request> received = new CopyOnWriteArrayList<>();
    private static final Map<String, Route> routes = new TreeMap<>(Collections.reverseOrder());
    private static HttpServer server;

    private LabServer() {
    }

    /** Starts the server once and points the app at it; returns its base URL, ending in '/'. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", LabServer::dispatch);
            CloudConfigRoutes.register();
            CardRoutes.register();
            RingtoneRoutes.register();
            DecisionRoutes.register();
            TrackRoutes.register();
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(PROPERTY, url);
        return url;
    }

    /** Adds a route: requests whose path starts with the prefix go to it, the longest first. */
    public static void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        received.add(new Request(exchange, body));
        String path = exchange.getRequestURI().getPath();
        try {
            for (Map.Entry<String, Route> entry : routes.entrySet()) {
                if (path.startsWith(entry.getKey())) {
                    entry.getValue().handle(exchange, body);
                    return;
                }
            }
            send(exchange, 404, "text/plain", "no route".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Answers in the app's envelope (LabResponse: code, userKey, message, data). */
    public static void envelope(HttpExchange exchange, int code, String message, Object data)
            throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("userKey", "");
        json.addProperty("message", message);
        json.add("data", GSON.toJsonTree(data));
        send(exchange, 200, "application/json", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
