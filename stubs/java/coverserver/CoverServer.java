// Stand-in for the cover server that the game library downloads box art from (a server that
// cannot be had here). It serves the images of one folder over HTTP on 127.0.0.1: GET / lists
// their file names, one a line; GET /<name> sends that file.
package coverserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public final class CoverServer implements AutoCloseable {
    private final HttpServer server;
    private final File folder;

    /** Starts serving folder on a free port of 127.0.0.1. */
    public CoverServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address the library's cover-server setting is pointed at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), "UTF-8");
        byte[] body;
        if (name.isEmpty()) {
            String[] names = folder.list();
            names = names != null ? names : new String[0];
            Arrays.sort(names);
            body = String.join("\n", names).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(folder, name);
            if (name.contains("/") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
