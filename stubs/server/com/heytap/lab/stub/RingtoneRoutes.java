package com.heytap.lab.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The ringtone server: GET /ring/NAME.zip serves the ringtone packs it holds (25 tracks of plain
 * tones, made when first asked for); GET ring/getPresignedUrl gives the address to PUT a shared
 * file to (type 0) or to GET it from (type 1, none when nothing was stored under the key); POST
 * ring/requestH5 makes the share page of a stored file, whose address it returns; that page
 * links to the app's setRingUrl.
 */
public final class RingtoneRoutes {

    /** Names of the packs the server holds. */
    public static final Set<String> packNames = Collections.synchronizedSet(new LinkedHashSet<>(Arrays.asList(
            "ChaseDream", "DistantSilence", "Miss", "Pleasure", "RememberPast", "SchoolStory", "Summer",
            "TheSeine", "Yearn")));
    /** Shared files by object key, as uploaded. */
    public static final Map<String, byte[]> objects = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Share pages by object key: the app link each one opens. */
    public static final Map<String, String> pages = Collections.synchronizedMap(new LinkedHashMap<>());

    private static final Map<String, byte[]> zips = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final int RATE = 8000;

    private RingtoneRoutes() {
    }

    static void register() {
        LabServer.route("/ring/", RingtoneRoutes::handle);
    }

    private static void handle(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/ring/".length());
        String method = exchange.getRequestMethod();
        if (path.endsWith(".zip") && "GET".equals(method)) {
            byte[] zip = pack(path.substring(0, path.length() - 4));
            if (zip == null) {
                LabServer.send(exchange, 404, "text/plain", "no such pack".getBytes(StandardCharsets.UTF_8));
            } else {
                LabServer.send(exchange, 200, "application/zip", zip);
            }
        } else if (path.equals("getPresignedUrl")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String key = query.get("objectKey");
            JsonObject data = new JsonObject();
            boolean download = "1".equals(query.get("type"));
            data.addProperty("presignedUrl", key == null || (download && !objects.containsKey(key))
                    ? null : base(exchange) + "ring/object/" + key);
            LabServer.envelope(exchange, 200, "success", data);
        } else if (path.startsWith("object/")) {
            String key = path.substring("object/".length());
            if ("PUT".equals(method)) {
                objects.put(key, body);
                LabServer.send(exchange, 200, "text/plain", new byte[0]);
            } else {
                byte[] file = objects.get(key);
                LabServer.send(exchange, file == null ? 404 : 200, "audio/wav", file == null ? new byte[0] : file);
            }
        } else if (path.equals("requestH5")) {
            JsonObject request = LabServer.GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            String key = request.get("objectKey").getAsString();
            if (!objects.containsKey(key)) {
                LabServer.envelope(exchange, 404, "no such object", null);
                return;
            }
            pages.put(key, request.get("setRingUrl").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("h5Url", base(exchange) + "ring/h5/" + key);
            data.addProperty("windowPicUrl", base(exchange) + "ring/pic/" + key);
            LabServer.envelope(exchange, 200, "success", data);
        } else if (path.startsWith("h5/") && pages.containsKey(path.substring(3))) {
            String link = pages.get(path.substring(3)).replace("&", "&amp;");
            String html = "<html><body><a href=\"" + link + "\">Open the ringtone</a></body></html>";
            LabServer.send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
        } else {
            LabServer.send(exchange, 404, "text/plain", "no route".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String base(HttpExchange exchange) {
        return "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    /** The zip of a held pack: t00.wav to t44.wav, each row a chord pulsing at its own rate. */
    public static byte[] pack(String name) throws IOException {
        if (!packNames.contains(name)) {
            return null;
        }
        byte[] cached = zips.get(name);
        if (cached != null) {
            return cached;
        }
        double key = 0.75 + (Math.abs(name.hashCode()) % 50) / 100.0;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            double[] ratios = {1, 9 / 8.0, 5 / 4.0, 3 / 2.0, 5 / 3.0};
            for (int row = 0; row < 5; row++) {
                for (int k = 0; k < 5; k++) {
                    zip.putNextEntry(new ZipEntry("t" + row + k + ".wav"));
                    zip.write(wav(440 * key * (1 - row * 0.1) * ratios[k], 8 >> row, (k - 2) / 4.0 * 0.6));
                    zip.closeEntry();
                }
            }
        }
        byte[] zip = bytes.toByteArray();
        zips.put(name, zip);
        return zip;
    }

    /** Two seconds of 16-bit stereo at 8 kHz: a tone struck pulses times a second, panned. */
    public static byte[] wav(double freq, double pulses, double pan) {
        int frames = RATE * 2;
        ByteBuffer out = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + frames * 4)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(RATE).putInt(RATE * 4).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(frames * 4);
        double period = 1 / Math.max(pulses, 0.5);
        for (int i = 0; i < frames; i++) {
            double t = (double) i / RATE;
            double x = 0.22 * Math.exp(-(t % period) / (0.35 * period)) * Math.sin(2 * Math.PI * freq * t);
            out.putShort((short) (x * (1 - pan) * 32767)).putShort((short) (x * (1 + pan) * 32767));
        }
        return out.array();
    }
}
