/*
 * Sends JSON bodies by HTTP POST through one shared instance and returns the answer's text. Each
 * call opens its own connection and blocks the calling thread until the body is read or a
 * ten-second connect or read timeout fires.
 */
package app.overlay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    private HttpClient() {
    }

    /**
     * Posts the JSON and returns the answer's body, also for an HTTP error status. A failed
     * connection throws an unchecked exception.
     */
    public String post(String url, String json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            // For status 400 and above the body is on the error stream, and getInputStream would
            // throw there, so error answers still come back as text.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // A null error stream yields an empty string.
            while (in != null && (n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            conn.disconnect();
            return body.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("post to " + url + " failed", e);
        }
    }
}
