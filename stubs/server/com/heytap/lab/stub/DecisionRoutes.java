package com.heytap.lab.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.heytap.usercenter.accountsdk.AccountAgent;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The decision server (v2/decision/getAll, update, delete, sorted, upload). It holds the template
 * decisions every user starts with (type 0) and, per user, the user's own decisions (type 1), the
 * templates the user removed and the user's order, and answers from them in the app's envelope.
 * A user is the account that the request's token belongs to, as the account service tells it; a
 * request without a token gets the templates and may change nothing (202). Requests carry the
 * app's signed headers, checked as for the card feed.
 */
public final class DecisionRoutes {

    /** The templates, id to decision, in the order users first get them. */
    public static final Map<String, JsonObject> templates = new LinkedHashMap<>();

    private static final Map<String, User> users = new LinkedHashMap<>();

    private static final class User {
        final String id;
        final Map<String, JsonObject> own = new LinkedHashMap<>();
        final Set<String> removed = new HashSet<>();
        final List<String> order = new ArrayList<>(templates.keySet());

        User(String id) {
            this.id = id;
        }
    }

    static {
        template("t1", "What to eat today?", "Noodles", "Rice", "Dumplings", "Salad", "Pizza");
        template("t2", "Who does the dishes?", "Me", "You");
        template("t3", "What to do this weekend?", "Hiking", "Cinema", "Museum", "Swimming",
                "Reading", "Cycling", "Board games", "Cooking", "Sleeping in", "Visiting friends");
    }

    private DecisionRoutes() {
    }

    static void register() {
        LabServer.route("/v2/decision/getAll", DecisionRoutes::getAll);
        LabServer.route("/v2/decision/update", DecisionRoutes::update);
        LabServer.route("/v2/decision/delete", DecisionRoutes::delete);
        LabServer.route("/v2/decision/sorted", DecisionRoutes::sorted);
        LabServer.route("/v2/decision/upload", DecisionRoutes::upload);
    }

    private static void template(String id, String subject, String... options) {
        templates.put(id, decision(id, subject, options(options), 0));
    }

    /** The decisions a user (an account's ssoid, or null for none) gets, in the user's order. */
    public static synchronized List<JsonObject> decisionsOf(String userId) {
        List<JsonObject> list = new ArrayList<>();
        User user = userId == null ? null : users.get(userId);
        if (user != null) {
            for (String id : user.order) {
                JsonObject decision = user.own.containsKey(id) ? user.own.get(id) : templates.get(id);
                if (decision != null && !user.removed.contains(id)) {
                    list.add(decision);
                }
            }
        }
        for (Map.Entry<String, JsonObject> template : templates.entrySet()) {
            if (user == null || !user.removed.contains(template.getKey()) && !user.order.contains(template.getKey())) {
                list.add(template.getValue());
            }
        }
        return list;
    }

    private static void getAll(HttpExchange exchange, byte[] body) throws IOException {
        if (CardRoutes.refused(exchange, body)) {
            return;
        }
        JsonArray list = new JsonArray();
        decisionsOf(userId(exchange)).forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("decisionList", list);
        LabServer.envelope(exchange, 200, "success", data);
    }

    /** Saves a decision: a new one (no id), a changed template (kept as the user's own) or an own one. */
    private static void update(HttpExchange exchange, byte[] body) throws IOException {
        User user = user(exchange, body);
        if (user == null) {
            return;
        }
        JsonObject request = json(body);
        String id = text(request, "decisionId");
        String subject = text(request, "subject");
        JsonArray options = request.has("options") ? request.getAsJsonArray("options") : new JsonArray();
        if (subject.trim().isEmpty() || options.size() < 2) {
            LabServer.envelope(exchange, 205, "parameter is error", null);
            return;
        }
        JsonObject saved;
        synchronized (DecisionRoutes.class) {
            String savedId = id;
            if (id.isEmpty() || templates.containsKey(id)) {
                savedId = UUID.randomUUID().toString();
            }
            saved = decision(savedId, subject, options, 1);
            user.own.put(savedId, saved);
            int at = user.order.indexOf(id);
            if (templates.containsKey(id)) {
                user.removed.add(id);
            }
            if (at >= 0 && !savedId.equals(id)) {
                user.order.set(at, savedId);
            } else if (at < 0) {
                user.order.add(0, savedId);
            }
        }
        LabServer.envelope(exchange, 200, "success", saved);
    }

    /** Removes an own decision (type "1") or a template (type "0") from the user's list. */
    private static void delete(HttpExchange exchange, byte[] body) throws IOException {
        User user = user(exchange, body);
        if (user == null) {
            return;
        }
        JsonObject request = json(body);
        String id = text(request, "decisionId");
        boolean known;
        synchronized (DecisionRoutes.class) {
            known = remove(user, id, "0".equals(text(request, "type")));
        }
        if (known) {
            LabServer.envelope(exchange, 200, "success", null);
        } else {
            LabServer.envelope(exchange, 206, "decision id is not exist", null);
        }
    }

    private static void sorted(HttpExchange exchange, byte[] body) throws IOException {
        User user = user(exchange, body);
        if (user == null) {
            return;
        }
        synchronized (DecisionRoutes.class) {
            sort(user, json(body).getAsJsonArray("decisionIds"));
        }
        LabServer.envelope(exchange, 200, "success", null);
    }

    /** Takes the changes a device made offline: its own decisions, the removed ones and its order. */
    private static void upload(HttpExchange exchange, byte[] body) throws IOException {
        User user = user(exchange, body);
        if (user == null) {
            return;
        }
        JsonObject request = json(body);
        synchronized (DecisionRoutes.class) {
            for (JsonElement element : request.getAsJsonArray("decisionList")) {
                JsonObject decision = element.getAsJsonObject();
                String id = text(decision, "decisionId");
                user.own.put(id, decision(id, text(decision, "subject"), decision.getAsJsonArray("options"), 1));
                if (!user.order.contains(id)) {
                    user.order.add(0, id);
                }
            }
            for (JsonElement id : request.getAsJsonArray("deletedIdList")) {
                remove(user, id.getAsString(), true);
            }
            sort(user, request.getAsJsonArray("sort"));
        }
        LabServer.envelope(exchange, 200, "success", null);
    }

    private static boolean remove(User user, String id, boolean template) {
        boolean known = template ? templates.containsKey(id) && user.removed.add(id)
                : user.own.remove(id) != null;
        user.order.remove(id);
        return known;
    }

    /** The given ids first, in their order, then the user's other decisions as they were. */
    private static void sort(User user, JsonArray ids) {
        List<String> order = new ArrayList<>();
        for (JsonObject decision : decisionsOf(user.id)) {
            order.add(decision.get("decisionId").getAsString());
        }
        List<String> sorted = new ArrayList<>();
        for (JsonElement id : ids) {
            if (order.contains(id.getAsString()) && !sorted.contains(id.getAsString())) {
                sorted.add(id.getAsString());
            }
        }
        order.removeAll(sorted);
        sorted.addAll(order);
        user.order.clear();
        user.order.addAll(sorted);
    }

    /** The user of a request that changes decisions; null, with the answer sent, when it can't. */
    private static User user(HttpExchange exchange, byte[] body) throws IOException {
        if (CardRoutes.refused(exchange, body)) {
            return null;
        }
        String userId = userId(exchange);
        if (userId == null) {
            LabServer.envelope(exchange, 202, "token is empty", null);
            return null;
        }
        synchronized (DecisionRoutes.class) {
            return users.computeIfAbsent(userId, User::new);
        }
    }

    /**
     * The ssoid of the account the token header's token belongs to; null without a token. A token
     * the account service here doesn't know stands for its own user: the start command runs this
     * server outside the app's sandbox, beside another copy of the account service.
     */
    private static String userId(HttpExchange exchange) {
        String plain = CardRoutes.plain(exchange.getRequestHeaders().getFirst("token"));
        String token = plain == null ? "" : plain.substring(0, plain.lastIndexOf(' ') + 1).trim();
        if (token.isEmpty()) {
            return null;
        }
        BasicUserInfo info = AccountAgent.getUserInfo(token);
        return info != null ? info.ssoid : token;
    }

    /** The request's JSON object; a String body comes as a JSON string holding the object. */
    private static JsonObject json(byte[] body) {
        JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (element.isJsonPrimitive()) {
            element = JsonParser.parseString(element.getAsString());
        }
        return element.getAsJsonObject();
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static JsonArray options(String... options) {
        JsonArray array = new JsonArray();
        for (String option : options) {
            array.add(option);
        }
        return array;
    }

    private static JsonObject decision(String id, String subject, JsonArray options, int type) {
        JsonObject decision = new JsonObject();
        decision.addProperty("decisionId", id);
        decision.addProperty("subject", subject);
        decision.add("options", options);
        decision.addProperty("type", type);
        return decision;
    }
}
