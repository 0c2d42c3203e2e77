package com.heytap.lab.stub;

import com.google.crypto.tink.BinaryKeysetReader;
import com.google.crypto.tink.CleartextKeysetHandle;
import com.google.crypto.tink.HybridDecrypt;
import com.google.crypto.tink.config.TinkConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The card feed server: POST /v21/card answers the cards it holds, and for the card ids the
 * client sends, the offline notes it holds; POST v2/card/value keeps the score a client gives a
 * card. Every request must carry the app's headers: a token header that its private key decrypts
 * to "[token ]salt", a timestamp, and a sign header equal to SHA-256 of the body and the salt.
 */
public final class CardRoutes {

    /** The private half of the app's encrypt_key (Tink ECIES P-256 keyset). */
    private static final String PRIVATE_KEYSET = "CN6RkKYHEoICCvUBCj50eXBlLmdvb2dsZWFwaXMuY29tL2dvb2dsZS5jcnlwdG8udGluay5FY2llc0FlYWRIa2RmUHJpdmF0ZUtleRKwARKLARJECgQIAhADEjoSOAowdHlwZS5nb29nbGVhcGlzLmNvbS9nb29nbGUuY3J5cHRvLnRpbmsuQWVzR2NtS2V5EgIQEBgBGAEaIGcu4aLqU7cy0TOXlwnorc7UL8Q4Nbx0I89YZhf5c05lIiEApjUphwcz/iPbbnu9Rcjhq45CrMb09D/QxUtmFCA8oXUaIGEeGFzJhQfEOJKLrXiyc6zHKjWxKwhu4SGWk1X5nHbJGAIQARjekZCmByAB";

    /** The cards the server gives out, in order; tests and the start add to it. */
    public static final List<JsonObject> cards = Collections.synchronizedList(new ArrayList<>());
    /** Card id to the note a client gets when it still holds that card. */
    public static final Map<String, String> offline = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Card id to the last score a client gave it. */
    public static final Map<String, Integer> scores = Collections.synchronizedMap(new LinkedHashMap<>());

    private CardRoutes() {
    }

    static void register() {
        LabServer.route("/v21/card", CardRoutes::cards);
        LabServer.route("/v2/card/value", CardRoutes::value);
    }

    private static void cards(HttpExchange exchange, byte[] body) throws IOException {
        if (refused(exchange, body)) {
            return;
        }
        JsonObject request = LabServer.GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        JsonArray offlineInfos = new JsonArray();
        if (request != null && request.has("cardIds")) {
            request.getAsJsonArray("cardIds").forEach(id -> {
                String info = offline.get(id.getAsString());
                if (info != null) {
                    JsonObject note = new JsonObject();
                    note.addProperty("cardId", id.getAsString());
                    note.addProperty("info", info);
                    offlineInfos.add(note);
                }
            });
        }
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        synchronized (cards) {
            cards.forEach(list::add);
        }
        data.add("cardList", list);
        data.add("offlineCardInfos", offlineInfos);
        LabServer.envelope(exchange, 200, "success", data);
    }

    private static void value(HttpExchange exchange, byte[] body) throws IOException {
        if (refused(exchange, body)) {
            return;
        }
        JsonObject request = LabServer.GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        scores.put(request.get("cardId").getAsString(), request.get("score").getAsInt());
        LabServer.envelope(exchange, 200, "success", null);
    }

    /** Answers the error codes of the app's ResultCode for a request without valid headers. */
    static boolean refused(HttpExchange exchange, byte[] body) throws IOException {
        String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
        if (timestamp == null || timestamp.isEmpty()) {
            LabServer.envelope(exchange, 401, "timestamp is empty", null);
            return true;
        }
        String sign = exchange.getRequestHeaders().getFirst("sign");
        String salt = salt(exchange.getRequestHeaders().getFirst("token"));
        if (salt == null || sign == null || !sign.equals(sha256(new String(body, StandardCharsets.UTF_8) + salt))) {
            LabServer.envelope(exchange, 403, "signature is error", null);
            return true;
        }
        return false;
    }

    /** The salt in the token header ("[token ]salt" encrypted), or null when it can't be read. */
    static String salt(String token) {
        String plain = plain(token);
        return plain == null ? null : plain.substring(plain.lastIndexOf(' ') + 1);
    }

    /** The token header decrypted ("[token ]salt"), or null when it can't be read. */
    static String plain(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        try {
            TinkConfig.register();
            HybridDecrypt decrypt = CleartextKeysetHandle.read(BinaryKeysetReader.withBytes(
                    Base64.getDecoder().decode(PRIVATE_KEYSET))).getPrimitive(HybridDecrypt.class);
            return new String(decrypt.decrypt(Base64.getDecoder().decode(token),
                    "tink_ecies".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
