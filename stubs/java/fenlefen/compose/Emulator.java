// Stand-in for the Java face of the Xbox 360 emulator core (a native library that cannot be had
// here). It runs no game: it keeps what the app sets up, keeps the profiles it creates on disk,
// takes the pad input, and raises the prompts (message box, keyboard, disc) that a guest asks for
// through the raise_* calls, holding each until the app answers it.
package fenlefen.compose;

import android.content.Context;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class Emulator {
    /** The loaded core; null when it could not be loaded. */
    public static Emulator get = new Emulator();

    public static final class ProfileInfo {
        public final String xuid;
        public final String gamertag;

        public ProfileInfo(String xuid, String gamertag) {
            this.xuid = xuid;
            this.gamertag = gamertag;
        }
    }

    public static final class MessageBoxRequest {
        public final int id;
        public final String title;
        public final String text;
        public final String[] buttons;
        public final int activeButton;

        public MessageBoxRequest(int id, String title, String text, String[] buttons, int activeButton) {
            this.id = id;
            this.title = title;
            this.text = text;
            this.buttons = buttons;
            this.activeButton = activeButton;
        }
    }

    public static final class KeyboardRequest {
        public final int id;
        public final String title;
        public final String description;
        public final String defaultText;
        public final int maxLength;

        public KeyboardRequest(int id, String title, String description, String defaultText, int maxLength) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.defaultText = defaultText;
            this.maxLength = maxLength;
        }
    }

    public static final class DiscRequest {
        public final int id;
        public final String titleName;

        public DiscRequest(int id, String titleName) {
            this.id = id;
            this.titleName = titleName;
        }
    }

    public Context context;
    public String gamePath;
    public String[] launchArgs;
    public String uriInfoListFile;
    public Surface surface;
    public boolean started;
    public boolean paused;
    public long startedAtMs;
    public int buttons;
    public final float[] sticks = new float[4];

    private final ArrayDeque<MessageBoxRequest> messageBoxes = new ArrayDeque<>();
    private final ArrayDeque<KeyboardRequest> keyboards = new ArrayDeque<>();
    private final ArrayDeque<DiscRequest> discs = new ArrayDeque<>();
    /** The answers the guest got: message box id to button, keyboard id to text (null: cancelled). */
    public final Map<Integer, Integer> messageBoxResults = new LinkedHashMap<>();
    public final Map<Integer, String> keyboardResults = new LinkedHashMap<>();
    public final List<Integer> cancelledDiscs = new ArrayList<>();
    private final Random random = new Random();

    public synchronized void setup_context(Context context) {
        this.context = context;
    }

    public synchronized void setup_game_path(String path) {
        this.gamePath = path;
    }

    public synchronized void setup_launch_args(String[] args) {
        this.launchArgs = args.clone();
    }

    public synchronized void setup_uri_info_list_file(String path) {
        this.uriInfoListFile = path;
    }

    /** Boots the set-up game on the surface; the log named by --log_file gets a line per boot. */
    public synchronized void start(Surface surface) {
        this.surface = surface;
        if (started) return;
        if (gamePath == null || launchArgs == null) {
            throw new IllegalStateException("start before setup_game_path / setup_launch_args");
        }
        started = true;
        paused = false;
        startedAtMs = System.currentTimeMillis();
        String log = arg("--log_file");
        if (log != null) {
            try {
                File file = new File(log);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), ("boot " + gamePath + "\n").getBytes(StandardCharsets.UTF_8),
                        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
            } catch (IOException ignored) {
                // The log is best effort, as in the core.
            }
        }
    }

    public synchronized void stop() {
        started = false;
        paused = false;
        surface = null;
    }

    public synchronized void pause() {
        if (started) paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    public synchronized boolean is_paused() {
        return paused;
    }

    /** Frames per second the guest presents: the stand-in paces at 60 while it runs. */
    public synchronized double average_fps() {
        return started && !paused ? 60.0 : 0.0;
    }

    public synchronized void button(int index, boolean down) {
        buttons = down ? buttons | (1 << index) : buttons & ~(1 << index);
    }

    public synchronized void stick(int side, float x, float y) {
        sticks[side * 2] = x;
        sticks[side * 2 + 1] = y;
    }

    // ── Profiles: one folder per XUID under the content folder, holding the account file ──

    public ProfileInfo[] list_profiles(String contentDir) {
        File[] dirs = new File(contentDir).listFiles();
        List<ProfileInfo> out = new ArrayList<>();
        if (dirs != null) {
            java.util.Arrays.sort(dirs);
            for (File dir : dirs) {
                File account = new File(dir, "Account");
                if (dir.getName().matches("[0-9A-F]{16}") && account.isFile()) {
                    try {
                        String[] fields = new String(Files.readAllBytes(account.toPath()), StandardCharsets.UTF_8).split("\n");
                        out.add(new ProfileInfo(dir.getName(), fields[0]));
                    } catch (IOException ignored) {
                        // An unreadable account is not a profile.
                    }
                }
            }
        }
        return out.toArray(new ProfileInfo[0]);
    }

    /** Creates a profile and returns its XUID, or null when it cannot be written. */
    public String create_profile(String contentDir, String gamertag, int language, int country) {
        String xuid = String.format(Locale.ROOT, "E0000%011X", random.nextLong() & 0xFFFFFFFFFFFL);
        File dir = new File(contentDir, xuid);
        try {
            dir.mkdirs();
            Files.write(new File(dir, "Account").toPath(),
                    (gamertag + "\n" + language + "\n" + country + "\n").getBytes(StandardCharsets.UTF_8));
            return xuid;
        } catch (IOException e) {
            return null;
        }
    }

    // ── Prompts: each stays pending until it is answered ──

    public synchronized MessageBoxRequest msgbox_request() {
        return messageBoxes.peek();
    }

    public synchronized void msgbox_submit(int id, int button) {
        if (messageBoxes.removeIf(r -> r.id == id)) messageBoxResults.put(id, button);
    }

    public synchronized KeyboardRequest keyboard_request() {
        return keyboards.peek();
    }

    /** text is null when the user cancelled. */
    public synchronized void keyboard_submit(int id, String text) {
        if (keyboards.removeIf(r -> r.id == id)) keyboardResults.put(id, text);
    }

    public synchronized DiscRequest disc_request() {
        return discs.peek();
    }

    public synchronized void disc_cancel_all() {
        for (DiscRequest r : discs) cancelledDiscs.add(r.id);
        discs.clear();
    }

    /** What a guest does when it asks for a prompt. */
    public synchronized void raise_msgbox(MessageBoxRequest request) {
        messageBoxes.add(request);
    }

    public synchronized void raise_keyboard(KeyboardRequest request) {
        keyboards.add(request);
    }

    public synchronized void raise_disc(DiscRequest request) {
        discs.add(request);
    }

    private String arg(String name) {
        for (String a : launchArgs) {
            if (a.startsWith(name + "=")) return a.substring(name.length() + 1);
        }
        return null;
    }

    /** The title id of the game at path, read from its header; format is GameFormat.nativeId(). */
    public String title_id_from_path(String path, int format) {
        return metadata.NativeBridge.INSTANCE.titleIdFromPath(path, format);
    }
}
