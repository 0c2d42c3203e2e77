// Stand-in for the vendor's HTTP layer (com.heytap.nearx.net, no artifact): the default client,
// over HttpURLConnection, with the ranged download that resumes a config file.
package com.heytap.nearx.net;

import com.heytap.nearx.cloudconfig.sync.DirConfig;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DefaultHttpClient implements HttpClient {
    public static final DefaultHttpClient INSTANCE = new DefaultHttpClient();

    private DefaultHttpClient() {
    }

    public HttpURLConnection openConnection(NetworkRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        Integer connect = request.getConfigs().get("connect");
        Integer read = request.getConfigs().get("read");
        if (connect != null && connect > 0) connection.setConnectTimeout(connect);
        if (read != null && read > 0) connection.setReadTimeout(read);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }

    @Override
    public NetworkResponse execute(NetworkRequest request) throws IOException {
        HttpURLConnection connection = openConnection(request);
        try {
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    copy(stream, out, null, null, null);
                }
            }
            return new NetworkResponse(code, connection.getResponseMessage(), headers(connection), out.toByteArray());
        } finally {
            connection.disconnect();
        }
    }

    /** Writes the body at the file's position, recording the bytes written so far under key. */
    public NetworkResponse download(HttpURLConnection connection, DirConfig dirConfig, RandomAccessFile file, String key)
            throws IOException {
        try {
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                try (InputStream in = connection.getInputStream()) {
                    copy(in, null, file, dirConfig, key);
                }
            }
            return new NetworkResponse(code, connection.getResponseMessage(), headers(connection), null);
        } finally {
            file.close();
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, RandomAccessFile file, DirConfig dirConfig,
            String key) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            if (out != null) out.write(buffer, 0, n);
            if (file != null) {
                file.write(buffer, 0, n);
                dirConfig.put(key, String.valueOf(file.getFilePointer()));
            }
        }
    }

    private static Map<String, String> headers(HttpURLConnection connection) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) headers.put(header.getKey(), String.join(",", header.getValue()));
        }
        return headers;
    }
}
