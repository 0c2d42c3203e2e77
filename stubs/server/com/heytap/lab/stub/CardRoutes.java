package com.heytap.lab.stub;

import com.google.crypto.tink.BinaryKeysetReader;
import com.google.crypto.tink.CleartextKeysetHandle;
import com.google.crypto.tink.HybridDecrypt;
import com.google.crypto.tink.config.TinkConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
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
 * The card feed server: POST /v21/card answers the cards it holds whose condition the client's
 * matches, and for the card ids the client sends, the offline notes it holds; POST v2/card/value
 * keeps the score a client gives a card, which the feed then answers with (-1: none). A card's "condition" (kept here, not sent) names values
 * of the client's condition: a "...Code" number is the least the client may send, any other value
 * must be equal. Every request must carry the app's headers: a token header that its private key decrypts
 * to "[token ]salt", a timestamp, and a sign header equal to SHA-256 of the body and the salt.
 */
public final class CardRoutes {

    /** The private half of the app's encrypt_key (Tink ECIES P-256 keyset). */
    private static final String PRIVATE_KEYSET = "CN6RkKYHEoICCvUBCj50eXBlLmdvb2dsZWFwaXMuY29tL2dvb2dsZS5jcnlwdG8udGluay5FY2llc0FlYWRIa2RmUHJpdmF0ZUtleRKwARKLARJECgQIAhADEjoSOAowdHlwZS5nb29nbGVhcGlzLmNvbS9nb29nbGUuY3J5cHRvLnRpbmsuQWVzR2NtS2V5EgIQEBgBGAEaIGcu4aLqU7cy0TOXlwnorc7UL8Q4Nbx0I89YZhf5c05lIiEApjUphwcz/iPbbnu9Rcjhq45CrMb09D/QxUtmFCA8oXUaIGEeGFzJhQfEOJKLrXiyc6zHKjWxKwhu4SGWk1X5nHbJGAIQARjekZCmByAB";

    /** The cards the server gives out, in order, from the lab's own features; tests change it. */
    public static final List<JsonObject> cards = Collections.synchronizedList(new ArrayList<>());

    static {
        String brand = "\"dislike\":0,\"condition\":{\"brand\":\"oppo\",\"androidVersionCode\":29}";
        for (String card : new String[] {
                "{\"cardId\":\"KPSH00000020\",\"title\":\"Ringtone maker\",\"summary\":\"Cut, ease and record"
                        + " your own ringtones\",\"status\":2,\"extraStatus\":0,\"matchReleaseVersion\":true,"
                        + "\"router\":\"labrouter://deeplink/lab%3A%2F%2Fringtone%2Fmain\",\"usageCount\":1280,"
                        + "\"percent\":\"92\",\"shareUrl\":\"https://lab.example/ringtone\",\"shareTitle\":"
                        + "\"Ringtone maker\"," + brand + "}",
                "{\"cardId\":\"KPSH00000010\",\"title\":\"Decision wheel\",\"summary\":\"Can't choose? Spin"
                        + " the wheel\",\"status\":1,\"extraStatus\":0,\"matchDebugVersion\":true,"
                        + "\"packageName\":\"com.heytap.lab\",\"debugVersions\":[\"1.0.0\"],\"router\":"
                        + "\"labrouter://native/com.heytap.lab.decision.ui.DecisionMainActivity\",\"usageCount\":1,"
                        + "\"percent\":\"75\",\"functions\":{\"AddToDesk\":\"\"},\"shareUrl\":"
                        + "\"https://lab.example/decision\"," + brand + "}",
                "{\"cardId\":\"KPSH00000030\",\"title\":\"Night light everywhere\",\"summary\":\"A warm"
                        + " screen for every app\",\"status\":3,\"extraStatus\":0,\"matchDebugVersion\":true,"
                        + "\"router\":\"labrouter://action/android.settings.DISPLAY_SETTINGS\"," + brand + "}"}) {
            cards.add(LabServer.GSON.fromJson(card, JsonObject.class));
        }
    }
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
        JsonObject condition = request == null ? null : request.getAsJsonObject("condition");
        synchronized (cards) {
            for (JsonObject card : cards) {
                if (matches(card.getAsJsonObject("condition"), condition)) {
                    JsonObject sent = card.deepCopy();
                    sent.remove("condition");
                    sent.addProperty("score", scores.getOrDefault(card.get("cardId").getAsString(), -1));
                    list.add(sent);
                }
            }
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

    /** Whether the client's condition has every value the card's asks for. */
    private static boolean matches(JsonObject wanted, JsonObject condition) {
        if (wanted == null) {
            return true;
        }
        for (Map.Entry<String, JsonElement> entry : wanted.entrySet()) {
            JsonElement given = condition == null ? null : condition.get(entry.getKey());
            if (given == null || given.isJsonNull()) {
                return false;
            }
            JsonPrimitive value = entry.getValue().getAsJsonPrimitive();
            boolean ok = value.isNumber() && entry.getKey().endsWith("Code")
                    ? given.getAsLong() >= value.getAsLong()
                    : value.getAsString().equalsIgnoreCase(given.getAsString());
            if (!ok) {
                return false;
            }
        }
        return true;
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
