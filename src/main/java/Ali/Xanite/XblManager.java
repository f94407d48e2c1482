/*
 * Runs a single lobby session through static state shared between a background worker and the UI
 * thread. host stops any earlier session, records the screen and starts a worker. The worker
 * creates the lobby, then polls its members every half second into fetched. refresh copies a
 * changed list into shown and passes it to the screen. leave and detach end the session and drop
 * the screen.
 */
package Ali.Xanite;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The system-link lobby of the Xbox Live screen. A worker thread talks to the lobby server and
 * keeps its latest member list; refresh(), polled on the UI thread by the screen, hands a changed
 * list to the screen that is showing.
 */
public final class XblManager {
    public static final XblManager INSTANCE = new XblManager();
    public static final String DEFAULT_LOBBY_SERVER = "https://lobby-server.example/";

    /**
     * Written only in the synchronized host and detach.
     */
    private static XboxLiveActivity screen;
    private static Thread worker;
    /**
     * Volatile because the worker writes it and refresh reads it on the UI thread without a lock.
     * Each poll stores a new list.
     */
    private static volatile List<LobbyMember> fetched;
    /**
     * The list last handed to the screen. It starts as, and is reset to, an empty list.
     */
    private static List<LobbyMember> shown = Collections.emptyList();

    private XblManager() {
    }

    /** The lobby server's base address, ending in "/": the system property xanite.lobby.server. */
    public static String lobbyServerUrl() {
        String url = System.getProperty("xanite.lobby.server", DEFAULT_LOBBY_SERVER);
        // A value without a trailing slash gets one, so appending "games" or "lobbies" always
        // forms a path under the base.
        return url.endsWith("/") ? url : url + "/";
    }

    /** The games that the lobby server offers lobbies for. Blocks: call it off the UI thread. */
    public static List<String> fetchGames() throws Exception {
        // The body must be a JSON array. Its elements become the game list in server order.
        JSONArray array = new JSONArray(request("GET", lobbyServerUrl() + "games", null));
        List<String> games = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            games.add(array.getString(i));
        }
        return games;
    }

    /**
     * Opens a lobby for the game on the server with the host as its first member, then keeps its
     * member list until leave(). Failures are told to the screen.
     */
    public static synchronized void host(final XboxLiveActivity activity, final String game, final String name, final int maxPlayers, final String gamertag) {
        // Any earlier worker is interrupted first, so only one lobby is followed at a time.
        leave();
        screen = activity;
        final String base = lobbyServerUrl();
        Thread thread = new Thread(() -> {
            try {
                JSONObject lobby = new JSONObject().put("game", game).put("name", name).put("max", maxPlayers).put("host", gamertag);
                // The server's reply must hold an "id". If it is missing, a JSONException ends the
                // worker through the failure branch.
                String id = new JSONObject(request("POST", base + "lobbies", lobby.toString())).getString("id");
                // The id is URL-encoded so that characters such as "/" or spaces cannot change the
                // request path.
                String membersUrl = base + "lobbies/" + URLEncoder.encode(id, "UTF-8") + "/members";
                // The loop ends only through an interrupt. If leave interrupts during a request,
                // the flag stays set and the next sleep throws at once.
                while (!Thread.currentThread().isInterrupted()) {
                    JSONArray array = new JSONArray(request("GET", membersUrl, null));
                    List<LobbyMember> members = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject member = array.getJSONObject(i);
                        members.add(new LobbyMember(member.getInt("id"), member.getString("nickname")));
                    }
                    fetched = members;
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                // leave() stops the worker.
            } catch (Exception e) {
                // Any other failure, including a non-2xx status from request, ends the worker for
                // good. The message is posted to the UI thread and the lobby is not retried.
                activity.runOnUiThread(new DispatchRunnable(11, activity, activity.getString(Ali.Xanite.green.R.string.syslink_lobby_failed, e.getMessage())));
            }
        }, "XblLobby");
        // Set under the same lock as leave, so a concurrent leave always sees this worker.
        worker = thread;
        thread.start();
    }

    /** Stops following the lobby and forgets its members. */
    public static synchronized void leave() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        // With fetched null, refresh shows nothing until a new worker's first poll.
        fetched = null;
        // After the reset, an empty member list equals shown, so refresh does not pass it on.
        shown = Collections.emptyList();
    }

    /** Runs on the UI thread: shows a member list that changed since the last call. */
    public static void refresh() {
        List<LobbyMember> members = fetched;
        // Compares the lists by content with List.equals, so a poll that returns the same members
        // does not redraw the screen.
        if (members != null && !members.equals(shown)) {
            shown = members;
            if (screen != null) {
                screen.showMembers(members);
            }
        }
    }

    /** Forgets the screen when it goes away. */
    public static synchronized void detach(XboxLiveActivity activity) {
        // Only the attached screen clears itself. A screen that was replaced cannot detach its
        // successor.
        if (screen == activity) {
            screen = null;
        }
    }

    private static String request(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // Each limit is 5 s, so one poll can block for up to about 10 s before the loop checks
            // for an interrupt.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Integer division keeps only 200–299. For example, 404 / 100 is 4, which is rejected.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int count; (count = in.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, count);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            // Runs whether the request succeeds or throws.
            connection.disconnect();
        }
    }
}
