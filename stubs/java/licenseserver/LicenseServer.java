package licenseserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server (the maker's service, not available here), run on 127.0.0.1
 * by the tests and the start. It always refuses: POST /api/activate/claim answers 403 with
 * {"reason":"not_licensed"}, and the browser start page /oauth/start says that sign-in is not
 * available. Point the app at it with the system property xanite.license.server = url().
 */
public final class LicenseServer implements Runnable {
    private final ServerSocket socket;
    /** Path of the last request, e.g. "/api/activate/claim". */
    public volatile String lastPath;
    /** Body of the last request. */
    public volatile String lastBody;

    public LicenseServer() throws IOException {
        socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "license-server-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void close() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                serve(client);
            } catch (IOException e) {
                // Closed, or a client went away: take the next one.
            }
        }
    }

    private void serve(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        if (requestLine == null) return;
        int length = 0;
        for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) {
            if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
        }
        char[] body = new char[length];
        for (int read = 0; read < length; ) {
            int n = in.read(body, read, length - read);
            if (n < 0) break;
            read += n;
        }
        String[] parts = requestLine.split(" ");
        lastPath = parts.length > 1 ? parts[1] : "";
        lastBody = new String(body);
        String status;
        String type;
        String reply;
        if (lastPath.startsWith("/api/activate/claim")) {
            status = "403 Forbidden";
            type = "application/json";
            reply = "{\"reason\":\"not_licensed\"}";
        } else if (lastPath.startsWith("/oauth/start")) {
            status = "200 OK";
            type = "text/html";
            reply = "<html><body>Sign-in is not available on this server.</body></html>";
        } else {
            status = "404 Not Found";
            type = "text/plain";
            reply = "not found";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }
}
