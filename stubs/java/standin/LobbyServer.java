package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the lobby server (an online service that is not available here), run over HTTPS
 * on 127.0.0.1 by the tests and the start, with a certificate made for it by the JDK's keytool.
 * GET / answers that it is up; GET /games lists the games it offers lobbies for; POST /lobbies
 * opens a lobby ({"game","name","max","host"}, the host being its first member); POST
 * /lobbies/ID/join adds a member ({"nickname"}) while there is room; GET /lobbies/ID/members
 * lists them. Point the app at url() with the system property xanite.lobby.server, and call
 * trustItsCertificate() so that HTTPS clients of this process accept it.
 */
public final class LobbyServer {
    private final HttpsServer server;
    private final SSLContext ssl;
    private final List<String> games = new ArrayList<>();
    private final Map<String, JSONObject> lobbies = new LinkedHashMap<>();
    private SSLSocketFactory previousFactory;

    public LobbyServer(List<String> offeredGames) throws Exception {
        games.addAll(offeredGames);
        ssl = makeSslContext();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Makes HTTPS clients of this process accept the server, until stop(). */
    public void trustItsCertificate() {
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    public void stop() {
        server.stop(0);
        if (previousFactory != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        }
    }

    /** The members of a lobby, by nickname (none when there is no such lobby). */
    public synchronized List<String> members(String lobbyId) {
        List<String> names = new ArrayList<>();
        JSONObject lobby = lobbies.get(lobbyId);
        JSONArray members = lobby == null ? new JSONArray() : lobby.optJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            names.add(members.optJSONObject(i).optString("nickname"));
        }
        return names;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            String[] parts = path.split("/");
            if (path.equals("/")) {
                reply(exchange, 200, "{\"service\":\"lobby\"}");
            } else if (path.equals("/games") && method.equals("GET")) {
                reply(exchange, 200, new JSONArray(games).toString());
            } else if (path.equals("/lobbies") && method.equals("POST")) {
                JSONObject lobby = new JSONObject(body(exchange));
                String id = String.valueOf(lobbies.size() + 1);
                lobby.put("members", new JSONArray().put(new JSONObject().put("id", 1).put("nickname", lobby.getString("host"))));
                lobbies.put(id, lobby);
                reply(exchange, 200, new JSONObject().put("id", id).toString());
            } else if (parts.length == 4 && parts[1].equals("lobbies") && lobbies.containsKey(parts[2])) {
                JSONObject lobby = lobbies.get(parts[2]);
                JSONArray members = lobby.getJSONArray("members");
                if (parts[3].equals("members") && method.equals("GET")) {
                    reply(exchange, 200, members.toString());
                } else if (parts[3].equals("join") && method.equals("POST") && members.length() < lobby.getInt("max")) {
                    int id = members.length() + 1;
                    members.put(new JSONObject().put("id", id).put("nickname", new JSONObject(body(exchange)).getString("nickname")));
                    reply(exchange, 200, new JSONObject().put("id", id).toString());
                } else {
                    reply(exchange, 409, "{\"error\":\"lobby full or no such call\"}");
                }
            } else {
                reply(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (org.json.JSONException e) {
            reply(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A key and self-signed certificate for 127.0.0.1, made with keytool, as key and trust store. */
    private static SSLContext makeSslContext() throws Exception {
        File store = File.createTempFile("lobby", ".p12");
        store.delete();
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "lobby", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "standin".toCharArray());
        }
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "standin".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }
}
