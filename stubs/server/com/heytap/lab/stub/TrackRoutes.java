package com.heytap.lab.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * The tracking SDK's upload host: track/upload takes a batch {"head": {...}, "body": [events]},
 * gzip-compressed as the SDK sends it, keeps each event with the batch's head and answers
 * {"code":200}; a batch it cannot read gets {"code":400}.
 */
public final class TrackRoutes {

    /** The events received, each with its batch's head under "head". */
    public static final List<JsonObject> events = new CopyOnWriteArrayList<>();

    private TrackRoutes() {
    }

    static void register() {
        LabServer.route("/track/upload", TrackRoutes::upload);
    }

    private static void upload(HttpExchange exchange, byte[] body) throws IOException {
        int code = 200;
        try {
            byte[] text = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes() : body;
            JsonObject batch = JsonParser.parseString(new String(text, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject head = batch.getAsJsonObject("head");
            for (JsonElement event : batch.getAsJsonArray("body")) {
                JsonObject copy = event.getAsJsonObject().deepCopy();
                copy.add("head", head);
                events.add(copy);
            }
        } catch (IOException | RuntimeException e) {
            code = 400;
        }
        LabServer.send(exchange, 200, "application/json",
                ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8));
    }
}
