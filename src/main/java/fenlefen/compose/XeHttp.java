package fenlefen.compose;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class XeHttp {
    private static final String TAG = "XeHttp";

    // Negative results of nativeSelfTest(); a normal HTTP status is never negative.
    public static final int SELFTEST_TRANSPORT_FAILED = -1;
    public static final int SELFTEST_NOT_READY = -2;

    private static boolean ready;

    private XeHttp() {
    }

    public static final class Result {
        // HTTP status code, or 0 if the request never produced a response.
        public int status;
        // Response body; null when the request failed.
        public byte [] body;
        // Short failure description, or null on success.
        public String error;
    }

    private static native void nativeInit();

    public static native int nativeSelfTest(String caPemPath, int timeoutMs);

    // Initialises the transport once. Returns false (and logs) if native initialisation failed.
    public static synchronized boolean ensureReady() {
        // A failed init leaves ready false, so the next call retries nativeInit.
        if (!ready) {
            try {
                nativeInit();
                ready = true;
            } catch (Throwable e) {
                Log.w(TAG, "HTTP transport init failed", e);
            }
        }
        return ready;
    }

    // "Name: value" lines, one per line. Lines without a name before a colon are ignored.
    private static void applyHeaders(HttpURLConnection connection, String headers) {
        if (headers == null || headers.isEmpty())
            return;
        for (String line : headers.split("\n")) {
            // Only the first colon splits, so "Host: a:443" sets Host to "a:443"; trim also drops
            // a trailing \r.
            int colon = line.indexOf(':');
            if (colon > 0)
                connection.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
    }

    private static byte [] readAll(InputStream source) throws IOException {
        // getErrorStream() can return null when an error response has no body; the body is then
        // null too.
        if (source == null)
            return null;
        try (InputStream in = source) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte [] chunk = new byte[8192];
            for (int count; (count = in.read(chunk)) != -1;)
                buffer.write(chunk, 0, count);
            return buffer.toByteArray();
        }
    }

    private static String describe(Throwable e) {
        String message = e.getMessage();
        if (message == null || message.isEmpty())
            return e.getClass().getName();
        return e.getClass().getSimpleName() + ": " + message;
    }

    public static Result request(String method, String url, String headers, byte [] body, int timeoutMs) {
        Result result = new Result();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // HTTPS only; redirects are not followed, so no plaintext hop is taken either.
            if (!(connection instanceof HttpsURLConnection)) {
                result.error = "refusing a non-HTTPS URL";
                return result;
            }
            connection.setRequestMethod(method);
            // Each timeout applies separately to connecting and to every read, so a whole request
            // can exceed timeoutMs.
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            applyHeaders(connection, headers);
            // An empty array is treated like null, so no body is sent.
            if (body != null && body.length > 0) {
                connection.setDoOutput(true);
                // Declaring the length up front streams the body instead of buffering it again
                // inside the connection.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            result.status = connection.getResponseCode();
            // For 4xx/5xx the body is on the error stream, never the normal one.
            InputStream source = result.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            result.body = readAll(source);
        } catch (Throwable e) {
            // Status may already be set when reading the body throws; resetting it keeps status 0
            // paired with a non-null error.
            result.status = 0;
            result.error = describe(e);
            Log.w(TAG, method + " " + url + " failed", e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }
}
