package com.heytap.lab.stub;

import com.google.gson.JsonObject;
import com.heytap.nearx.cloudconfig.ApiEnv;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse;
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;
import com.heytap.nearx.track.AreaCode;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import okio.ByteString;

/**
 * The cloud config server: answers v2/checkUpdate (the URL-safe Base64 of a gzipped
 * CheckUpdateConfigRequest in the query, a gzipped CheckUpdateConfigResponse back) from the
 * configs it holds, and serves each config file in the container the SDK reads (header, signature
 * of the test environment's key, gzipped payload). It holds the tracking SDK's settings
 * (TrackGlobalConfig of product 50351: this server as the upload host of every area) from the
 * first check of that product on.
 */
public final class CloudConfigRoutes {

    /** PKCS#8 of the test environment's EC P-256 key (its public half is TestEnv's). */
    private static final String TEST_PRIVATE_KEY =
            "308187020100301306072a8648ce3d020106082a8648ce3d030107046d306b0201010420040dfdfd83e0fa27791ce3c6ee6d"
                    + "a4e4c5d6343a2c2e23b5faeedc9b004e464ea14403420004c85b9f7652a1327be51a09529dc43aab5a19e98b124658"
                    + "4553ea9dcd4cb5d7f756dc1fbcfccc8a298afdb43a7de5f781394efdcc9b48498e9b6ddd748f04bc45";

    /**
     * A config that the server holds: its version, type (1 database, 2 file), file, and the
     * network it may be downloaded on (1 Wi-Fi only; null any).
     */
    public static final class Held {
        public final int type;
        public final int version;
        public final byte[] container;
        public volatile Integer networkType;

        Held(int type, int version, byte[] container) {
            this.type = type;
            this.version = version;
            this.container = container;
        }
    }

    /** Product id, then config code. */
    public static final Map<String, Map<String, Held>> configs = new ConcurrentHashMap<>();

    private CloudConfigRoutes() {
    }

    /**
     * Also picks the test environment (ApiEnv.SETTING) for the cloud config SDKs: this server is
     * that environment's, and only its key verifies the files it signs.
     */
    static void register() {
        LabServer.route("/v2/checkUpdate", CloudConfigRoutes::checkUpdate);
        LabServer.route("/cloudconfig/", CloudConfigRoutes::file);
        System.setProperty(ApiEnv.SETTING, ApiEnv.TEST.name());
    }

    /** Holds a type-1 config: a database whose CoreEntity table has these rows (data1..data20). */
    public static void holdDatabase(String productId, String configCode, int version, List<Map<String, String>> rows)
            throws IOException {
        File db = File.createTempFile("cloudconfig", ".db");
        StringBuilder columns = new StringBuilder("_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER");
        for (int i = 1; i <= 20; i++) columns.append(", data").append(i).append(" TEXT");
        try (Connection database = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db.getPath(), new Properties())) {
            database.createStatement().execute("CREATE TABLE CoreEntity (" + columns + ")");
            for (Map<String, String> row : rows) {
                List<String> names = new ArrayList<>(row.keySet());
                String sql = "INSERT INTO CoreEntity (" + String.join(", ", names) + ") VALUES ("
                        + String.join(", ", java.util.Collections.nCopies(names.size(), "?")) + ")";
                try (PreparedStatement insert = database.prepareStatement(sql)) {
                    for (int i = 0; i < names.size(); i++) insert.setString(i + 1, row.get(names.get(i)));
                    insert.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw new IOException(e);
        }
        byte[] bytes = Files.readAllBytes(db.toPath());
        db.delete();
        hold(productId, configCode, 1, version, bytes);
    }

    /**
     * TrackGlobalConfig, the tracking SDK's SDKConfig: data2 its upload host by area, data3 to
     * data8 its intervals and limits (0: the SDK's default).
     */
    private static void holdTrackGlobalConfig(String base) throws IOException {
        JsonObject hosts = new JsonObject();
        for (AreaCode area : AreaCode.values()) hosts.addProperty(area.getValue(), base);
        Map<String, String> row = new java.util.HashMap<>(Map.of("data1", "", "data2", hosts.toString()));
        for (int i = 3; i <= 8; i++) row.put("data" + i, "0");
        holdDatabase(TRACK_PRODUCT, "TrackGlobalConfig", 1, List.of(row));
    }

    private static final String TRACK_PRODUCT = "50351";

    /** Holds a config of the given type whose content is these bytes. */
    public static void hold(String productId, String configCode, int type, int version, byte[] content)
            throws IOException {
        configs.computeIfAbsent(productId, k -> new ConcurrentHashMap<>())
                .put(configCode, new Held(type, version, container(configCode, version, type, gzip(content))));
    }

    private static void checkUpdate(HttpExchange exchange, byte[] body) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String encoded = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("body=")) encoded = URLDecoder.decode(pair.substring(5), "UTF-8");
        }
        if (encoded == null) {
            LabServer.send(exchange, 400, "text/plain", "no body".getBytes(StandardCharsets.UTF_8));
            return;
        }
        CheckUpdateConfigRequest request = CheckUpdateConfigRequest.ADAPTER.decode(
                gunzip(java.util.Base64.getUrlDecoder().decode(encoded)));
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (TRACK_PRODUCT.equals(request.getProductId()) && !configs.containsKey(TRACK_PRODUCT)) {
            holdTrackGlobalConfig(host);
        }
        Map<String, Held> held = configs.getOrDefault(request.getProductId(), Map.of());
        String base = host + "/cloudconfig/";
        List<UpdateConfigItem> items = new ArrayList<>();
        int maxVersion = 0;
        for (CheckUpdateConfigItem item : request.getItemList()) {
            Held config = held.get(item.getConfigCode());
            if (config == null) {
                items.add(new UpdateConfigItem(item.getConfigCode(), 0, -2, null, null, ByteString.EMPTY));
            } else {
                maxVersion = Math.max(maxVersion, config.version);
                items.add(new UpdateConfigItem(item.getConfigCode(), config.type, config.version,
                        base + request.getProductId() + "/" + item.getConfigCode(), config.networkType, ByteString.EMPTY));
            }
        }
        CheckUpdateConfigResponse response = new CheckUpdateConfigResponse(200, items, request.getProductId(),
                maxVersion, ByteString.EMPTY);
        LabServer.send(exchange, 200, "application/octet-stream", gzip(CheckUpdateConfigResponse.ADAPTER.encode(response)));
    }

    private static void file(HttpExchange exchange, byte[] body) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Held config = parts.length == 4 ? configs.getOrDefault(parts[2], Map.of()).get(parts[3]) : null;
        if (config == null) {
            LabServer.send(exchange, 404, "text/plain", "no config".getBytes(StandardCharsets.UTF_8));
        } else {
            LabServer.send(exchange, 200, "application/octet-stream", config.container);
        }
    }

    /** short, short, int L, short name length, name, int version, byte type, signature, payload. */
    private static byte[] container(String name, int version, int type, byte[] payload) throws IOException {
        byte[] signature;
        try {
            byte[] der = ByteString.decodeHex(TEST_PRIVATE_KEY).toByteArray();
            PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(der));
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(key);
            signer.update(payload);
            signature = signer.sign();
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeShort(1);
        out.writeInt(2 + nameBytes.length + 4 + 1 + signature.length);
        out.writeShort(nameBytes.length);
        out.write(nameBytes);
        out.writeInt(version);
        out.writeByte(type);
        out.write(signature);
        out.write(payload);
        return bytes.toByteArray();
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }
}
