/*
 * Hosts the emulator core inside SDLActivity and manages everything around it. onCreate resolves
 * the launch target and builds the core's argument array from prefs and intent extras. It then
 * stacks the gamepad, launch-info and optional FPS overlays on SDL's layout. The in-game menu, the
 * save-slot list and the preview dialog pause the core and share the openDialogs count, so the
 * core resumes only when the last one closes without leading elsewhere. The static helpers back
 * the lazy fields and supply file locations and the thumbnail decoder for save-slot previews.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

import org.libsdl.app.SDLActivity;

/**
 * The original-Xbox emulator screen: runs the disc it is started with (extra {@link #EXTRA_DVD_URI},
 * else the last game, else the dashboard) in the xemu core through SDL2, with the on-screen gamepad,
 * an FPS label and the launch info over the game surface, and an in-game menu.
 */
public class MainActivity extends SDLActivity {

    public static final String EXTRA_DVD_URI = "dvdUri";
    public static final String EXTRA_RELATIVE_PATH = PerGameSettingsActivity.EXTRA_RELATIVE_PATH;
    public static final String EXTRA_LAUNCH_SOURCE = "Ali.Xanite.extra.LAUNCH_SOURCE";
    /** Int extra: the save-state slot the core loads at start. */
    public static final String AUTO_LOAD_SNAPSHOT_SLOT = "Ali.Xanite.extra.AUTO_LOAD_SNAPSHOT_SLOT";
    /**
     * Slots run from 1 to this number; 0 as AUTO_LOAD_SNAPSHOT_SLOT means no load.
     */
    public static final int SNAPSHOT_SLOTS = 10;

    public TextView fpsTextView;
    public final Handler fpsHandler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds between FPS label updates, the same one-second span nativeGetFps reports over.
     */
    public final long fpsUpdateInterval = 1000L;
    public final FpsUpdater fpsUpdater = new FpsUpdater(this);
    public LaunchTarget launchTarget;
    public GamepadView gamepadView;
    /**
     * Kept for the activity's whole life, so onPause can release through it whatever the pad
     * holds.
     */
    public final ControllerBridge controllerBridge = new ControllerBridge();
    public TextView launchInfoView;
    /** Dialogs open over the game; the game resumes when the last one closes. */
    public int openDialogs;
    /**
     * Stays empty until onCreate fills it after super.onCreate; getArguments returns whatever it
     * holds when asked.
     */
    public String[] coreArguments = new String[0];

    /**
     * Each of these is computed once, on its first getValue, and then cached, so a pref changed
     * while the game runs does not alter the shown or passed value. Those that read launchTarget
     * see it as it stands at that first read.
     */
    public final Lazy displayName = LazyKt.lazy(new MainActivityValueProvider(this, 0));
    public final Lazy versionName = LazyKt.lazy(new MainActivityValueProvider(this, 1));
    public final Lazy storagePath = LazyKt.lazy(new MainActivityValueProvider(this, 2));
    public final Lazy frameRate = LazyKt.lazy(new MainActivityValueProvider(this, 3));
    public final Lazy cpuMode = LazyKt.lazy(new MainActivityValueProvider(this, 4));
    public final Lazy gpuMode = LazyKt.lazy(new MainActivityValueProvider(this, 5));
    public final Lazy audioMode = LazyKt.lazy(new MainActivityValueProvider(this, 6));
    public final Lazy inputMode = LazyKt.lazy(new MainActivityValueProvider(this, 7));
    public final Lazy logLevel = LazyKt.lazy(new MainActivityValueProvider(this, 8));
    /**
     * scaleValue(1f) is simply the system density, the scale computeSize takes; the height itself
     * is only worked out on first use.
     */
    public final Lazy previewHeight = LazyKt.lazy(new DeferredSizeSupplier(this, scaleValue(1f), 0));
    public final Lazy overlayPadding = LazyKt.lazy(new ScaledValueSupplier(0, 8f));

    /** Frames per second the core reached over its last full second; 0 when it is not running. */
    public native int nativeGetFps();

    @Override
    protected String[] getLibraries() {
        return new String[] {"SDL2", "xemu"};
    }

    @Override
    protected String[] getArguments() {
        return coreArguments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = getSharedPreferences("xaniteog_prefs", MODE_PRIVATE);
        // Resolved before super.onCreate; openDisc later replaces it if the disc cannot be opened.
        launchTarget = resolveLaunchTarget(getIntent(), prefs);
        // The menus' rows use the app's colours over the game theme.
        getTheme().applyStyle(R.style.Theme_Xaniteog, false);
        super.onCreate(savedInstanceState);
        Orientation orientation = Orientation.FOLLOW_DEVICE;
        // A missing or unknown orientation key matches nothing and keeps FOLLOW_DEVICE.
        for (Orientation option : Orientation.values()) {
            if (option.key.equals(prefs.getString("setting_game_orientation", null))) orientation = option;
        }
        setRequestedOrientation(orientation.value);
        // openDisc runs inside this call and may swap launchTarget for the dashboard, and the save
        // below then sees that swap.
        coreArguments = buildArguments(prefs);
        // The disc started here stays the last game, which a save-state load runs again.
        if (getIntent().hasExtra(EXTRA_DVD_URI) && launchTarget.dvdUri != null) {
            prefs.edit().putString("dvdUri", launchTarget.dvdUri.toString()).remove("dvdPath")
                .putString("current_game_relative_path", launchTarget.relativePath).apply();
        }

        gamepadView = new GamepadView(this);
        // Opacity is clamped to 0.25..1.0: a stored 0.1 shows at 0.25, so the pad never turns
        // invisible.
        gamepadView.setAlpha(RangesKt.coerceIn(prefs.getFloat("setting_controller_opacity", 0.85f), 0.25f, 1.0f));
        gamepadView.setScaleFactor(prefs.getFloat("setting_controller_scale", 1.0f));
        gamepadView.setVibrationEnabled(prefs.getBoolean("setting_vibration", true));
        gamepadView.setControllerListener(controllerBridge);
        // The pad's MENU button opens the same menu as Back; the lambda returns Unit to fit the
        // Kotlin function type.
        gamepadView.setOnMenuButtonTapped(() -> {
            showInGameMenu();
            return Unit.INSTANCE;
        });
        // Full-size over SDL's surface and added before the text overlays, so those are drawn on
        // top of it.
        mLayout.addView(gamepadView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        int padding = Math.round((Float) overlayPadding.getValue());
        launchInfoView = new TextView(this);
        launchInfoView.setTextColor(0xCCFFFFFF);
        launchInfoView.setTextSize(11);
        launchInfoView.setPadding(padding, padding, padding, padding);
        launchInfoView.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mLayout.addView(launchInfoView, infoParams);
        // The FPS label exists only when show_fps was on at launch; with it off, fpsTextView stays
        // null.
        if (prefs.getBoolean("show_fps", false)) {
            fpsTextView = new TextView(this);
            fpsTextView.setTextColor(0xFF7AC943);
            fpsTextView.setTextSize(13);
            fpsTextView.setPadding(padding, padding, padding, padding);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pinned to the top end corner, while the launch info sits at the top centre.
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            mLayout.addView(fpsTextView, params);
        }
        // Posted to the view's queue, so it runs on the main thread after onCreate returns.
        launchInfoView.post(new DispatchRunnable(6, this, launchInfoView));
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        // Removing the updater first stops a second resume from queuing a second updater chain.
        fpsHandler.removeCallbacks(fpsUpdater);
        fpsHandler.postDelayed(fpsUpdater, fpsUpdateInterval);
    }

    @Override
    protected void onPause() {
        // No FPS updates stay scheduled while paused; onResume starts them again.
        fpsHandler.removeCallbacks(fpsUpdater);
        // Nothing stays held down while the game is away.
        controllerBridge.reset();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the game directly; leaving goes through the menu's exit item.
        showInGameMenu();
    }

    /** The disc from the intent, else the last game kept in the prefs, else none: the dashboard. */
    public static LaunchTarget resolveLaunchTarget(Intent intent, SharedPreferences prefs) {
        String uri = intent.getStringExtra(EXTRA_DVD_URI);
        String source = intent.getStringExtra(EXTRA_LAUNCH_SOURCE);
        // An empty extra counts as absent and falls through to the last game.
        if (uri != null && !uri.isEmpty()) {
            return new LaunchTarget(Uri.parse(uri), null, intent.getStringExtra(EXTRA_RELATIVE_PATH),
                source != null ? source : "library", 2);
        }
        String lastUri = prefs.getString("dvdUri", null);
        String lastPath = prefs.getString("dvdPath", null);
        // Either key is enough. When both are stored, both go into the target and openDisc uses
        // the path. The intent's launch source is ignored on this branch.
        if (lastUri != null || lastPath != null) {
            return new LaunchTarget(lastUri != null ? Uri.parse(lastUri) : null, lastPath,
                prefs.getString("current_game_relative_path", null), "last_game", 0);
        }
        // No disc at all: openDisc returns null, and the core starts without -dvd_path.
        return new LaunchTarget(null, null, null, source != null ? source : "dashboard", 7);
    }

    /**
     * The core's command line: the disc, the slot to load, the console EEPROM, the MCPX, flash and
     * HDD that the wizard or the settings set, and the settings.
     */
    public String[] buildArguments(SharedPreferences prefs) {
        List<String> args = new ArrayList<>();
        // Called first because it may replace launchTarget, which changes what the lazy settings
        // below read.
        String disc = openDisc();
        if (disc != null) {
            args.add("-dvd_path");
            args.add(disc);
        }
        int slot = getIntent().getIntExtra(AUTO_LOAD_SNAPSHOT_SLOT, 0);
        // The extra defaults to 0, so a normal launch adds no -loadvm; slot 3 adds "-loadvm 3".
        if (slot > 0) {
            args.add("-loadvm");
            args.add(String.valueOf(slot));
        }
        args.add("-eeprom");
        args.add(eepromFile(this).getAbsolutePath());
        // The keys are the file name plus "Uri" or "Path", for example "hddUri". A stored path
        // wins, and the uri is opened only when there is none. The hard disk is opened "rw" and
        // the others "r". With only hddUri set, the core gets "-hdd /proc/self/fd/57"; a file that
        // can't be opened adds no flag.
        for (String file : new String[] {"mcpx", "flash", "hdd"}) {
            String uri = prefs.getString(file + "Uri", null);
            String path = prefs.getString(file + "Path", null);
            path = path == null && uri != null ? openForCore(Uri.parse(uri), "hdd".equals(file) ? "rw" : "r") : path;
            if (path != null) {
                args.add("-" + file);
                args.add(path);
            }
        }
        args.add("-network");
        // Uses the same network flag that InsigniaSetupActivity checks for its first step.
        args.add(prefs.getBoolean("setting_network_enable", false) ? "on" : "off");
        // Reading the lazies here fixes these values for the activity's life; the core receives
        // the pairs in this order.
        String[] settings = {"-frame_rate", (String) frameRate.getValue(), "-cpu", (String) cpuMode.getValue(),
            "-gpu", (String) gpuMode.getValue(), "-audio", (String) audioMode.getValue(),
            "-input", (String) inputMode.getValue(), "-log", (String) logLevel.getValue()};
        for (String setting : settings) args.add(setting);
        return args.toArray(new String[0]);
    }

    /** A path the core can open for the disc, or null (none, or it cannot be opened). */
    private String openDisc() {
        LaunchTarget target = launchTarget;
        // A stored plain path is handed over as is, without any check that it exists.
        if (target.dvdPath != null) return target.dvdPath;
        Uri uri = target.dvdUri;
        if (uri == null) return null;
        String path = openForCore(uri, "r");
        if (path == null) {
            Toast.makeText(this, getString(R.string.main_disc_open_failed, uri.toString()), Toast.LENGTH_LONG).show();
            // The dashboard boots instead: no game is named or kept as the last one.
            launchTarget = new LaunchTarget(null, null, null, "dashboard", 7);
        }
        return path;
    }

    /**
     * A path the core can open the file at uri by, in mode ("r" or "rw"): a file's own, else that of
     * a descriptor kept open for it; null when it cannot be opened.
     */
    private String openForCore(Uri uri, String mode) {
        // file: uris carry a path the core can open itself; everything else goes through the
        // content resolver.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try {
            // detachFd hands the raw number to the caller, so closing or collecting the
            // ParcelFileDescriptor no longer closes it; descriptor 57 becomes "/proc/self/fd/57".
            // A null descriptor fails at detachFd and, like any thrown exception, ends in null.
            ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(uri, mode);
            // The descriptor stays open for the core, which reads the file through it.
            return "/proc/self/fd/" + descriptor.detachFd();
        } catch (Exception e) {
            return null;
        }
    }

    public void hideSystemUi() {
        // Immersive sticky: swiping from an edge shows the bars for a moment, and they hide again
        // by themselves. onResume and resumeGame both apply it again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void resumeGame() {
        // The core resumes before the bars are hidden; onDialogDismissed is its caller here.
        SDLActivity.nativeResume();
        hideSystemUi();
    }

    /** The in-game menu (the pad's MENU button, or Back): resume, load a save state, exit. */
    public void showInGameMenu() {
        // A finishing activity gets no menu, so no dialog opens over a closing window.
        if (isFinishing()) return;
        // The core is paused before the dialog exists, so no game frames run behind it.
        SDLActivity.nativePause();
        // Set by the items that lead elsewhere, so that the menu's own closing does not resume the
        // game under them.
        Ref.BooleanRef leaving = new Ref.BooleanRef();
        String[] items = {getString(R.string.main_menu_resume), getString(R.string.main_menu_load_state),
            getString(R.string.main_menu_exit)};
        AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Xaniteog_RoundedDialog)
            .setTitle(R.string.main_menu_title)
            .setItems(items, (d, which) -> {
                // Item 0, Resume, does nothing here; closing the dialog on the tap is all it
                // needs.
                if (which == 1) {
                    leaving.element = true;
                    showSnapshotList();
                } else if (which == 2) {
                    leaving.element = true;
                    finish();
                }
            })
            .create();
        dialog.setOnDismissListener(new DismissHandler(this, leaving, 0));
        // Counted before show, so a dismissal can never find the count below its own dialog.
        openDialogs++;
        dialog.show();
    }

    /** The save-state slots with their previews; picking one runs the game again from it. */
    public void showSnapshotList() {
        ArrayList<SaveSlotEntry> slots = new ArrayList<>();
        // All ten slots are listed, filled or not; a slot counts as filled only when its .thm file
        // decodes.
        for (int slot = 1; slot <= SNAPSHOT_SLOTS; slot++) {
            Bitmap thumbnail = readThumbnail(snapshotFile(this, slot, "thm"));
            slots.add(new SaveSlotEntry(slot, getString(R.string.main_snapshot_slot, slot),
                thumbnail != null ? (String) displayName.getValue() : getString(R.string.main_snapshot_empty), thumbnail));
        }
        Ref.BooleanRef loaded = new Ref.BooleanRef();
        ListView list = new ListView(this);
        list.setAdapter(new SnapshotSlotAdapter(slots, this, 1));
        AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Xaniteog_RoundedDialog)
            .setTitle(R.string.main_menu_load_state)
            .setView(list)
            .setNegativeButton(android.R.string.cancel, null)
            .create();
        // Tapping any slot, empty ones too, restarts the activity with AUTO_LOAD_SNAPSHOT_SLOT.
        // The new intent carries no disc extra, so resolveLaunchTarget falls back to the stored
        // last game: picking slot 3 starts that game again with -loadvm 3.
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Set before dismiss, so that this dialog's closing does not resume the game that is
            // being replaced.
            loaded.element = true;
            dialog.dismiss();
            startActivity(new Intent(this, MainActivity.class).putExtra(AUTO_LOAD_SNAPSHOT_SLOT, slots.get(position).slot));
            finish();
        });
        dialog.setOnDismissListener(new DismissHandler(this, loaded, 1));
        openDialogs++;
        dialog.show();
    }

    public void showSnapshotPreviewDialog(SaveSlotEntry entry) {
        ImageView image = new ImageView(this);
        image.setImageBitmap(entry.thumbnail);
        image.setAdjustViewBounds(true);
        // Caps the height while adjustViewBounds keeps the thumbnail's aspect ratio.
        image.setMaxHeight(Math.round((Float) previewHeight.getValue()));
        int padding = Math.round((Float) overlayPadding.getValue());
        image.setPadding(padding, padding, padding, padding);
        AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Xaniteog_RoundedDialog)
            .setTitle(getString(R.string.snapshot_preview_title, entry.slot, entry.gameTitle))
            .setView(image)
            .setPositiveButton(android.R.string.ok, null)
            .create();
        dialog.setOnDismissListener(new DismissDispatchListener(this, 0));
        // Counted like the other dialogs, so the game under the list stays paused while the
        // preview is open.
        openDialogs++;
        dialog.show();
    }

    /** A dialog closed: the game resumes once none is open, unless the dialog led elsewhere. */
    public static void onDialogDismissed(MainActivity activity, Ref.BooleanRef leaving, DialogInterface dialog) {
        // Clamped at 0, so an extra dismissal can't push the count below zero and block later
        // resumes. Example: Load state opens the list first (count 2), then the menu closes (count
        // 1, with its flag set). Cancelling the list brings the count to 0 with the list's flag
        // unset, so the game resumes.
        activity.openDialogs = Math.max(0, activity.openDialogs - 1);
        // A null flag counts as not leaving, and a finishing activity is never resumed.
        if ((leaving == null || !leaving.element) && activity.openDialogs == 0 && !activity.isFinishing()) {
            activity.resumeGame();
        }
    }

    public static void onSecondaryDialogDismissed(MainActivity activity, Ref.BooleanRef loaded, DialogInterface dialog) {
        // The same rules as the first dialog apply; the flag here is the list's loaded flag.
        onDialogDismissed(activity, loaded, dialog);
    }

    public static void updateLaunchInfo(MainActivity activity, TextView view) {
        // The nine lazies are read in the order the format string takes them; this is their first
        // read unless buildArguments has already forced the settings.
        view.setText(activity.getString(R.string.main_launch_info, activity.displayName.getValue(),
            activity.versionName.getValue(), activity.storagePath.getValue(), activity.frameRate.getValue(),
            activity.cpuMode.getValue(), activity.gpuMode.getValue(), activity.audioMode.getValue(),
            activity.inputMode.getValue(), activity.logLevel.getValue()));
    }

    /** The game's name from its disc file, without ".iso" / ".xiso.iso"; the dashboard without one. */
    public static String getDisplayName(MainActivity activity) {
        LaunchTarget target = activity.launchTarget;
        // A stored path wins over the uri, as in openDisc.
        String name = target.dvdPath != null ? target.dvdPath
            : target.dvdUri != null ? target.dvdUri.getLastPathSegment() : null;
        if (name == null) return activity.getString(R.string.main_dashboard_name);
        // Keeps what follows the last '/' or ':'. "primary:Games/Demo.xiso.iso" becomes
        // "Demo.xiso.iso" and then "Demo". The suffix match ignores case, so "DEMO.ISO" gives
        // "DEMO".
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf(':')) + 1);
        return name.replaceFirst("(?i)(\\.xiso)?\\.iso$", "");
    }

    public static String getVersionName(MainActivity activity) {
        try {
            String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            // A package with no versionName, or a failed lookup, shows "-".
            return version != null ? version : "-";
        } catch (PackageManager.NameNotFoundException e) {
            return "-";
        }
    }

    public static String getStoragePath(MainActivity activity) {
        File dir = activity.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable, and the internal
        // files directory is used instead.
        return (dir != null ? dir : activity.getFilesDir()).getAbsolutePath();
    }

    public static String getFrameRate(MainActivity activity) {
        // Per-game value for this disc's relative path, with "60" as the default; the three below
        // work the same way with their own keys and defaults.
        return PerGameSettingsStore.resolve(activity, activity.launchTarget.relativePath, "setting_frame_rate", "60");
    }

    public static String getCpuMode(MainActivity activity) {
        return PerGameSettingsStore.resolve(activity, activity.launchTarget.relativePath, "setting_cpu_mode", "jit");
    }

    public static String getGpuMode(MainActivity activity) {
        return PerGameSettingsStore.resolve(activity, activity.launchTarget.relativePath, "setting_gpu_mode", "vulkan");
    }

    public static String getAudioMode(MainActivity activity) {
        return PerGameSettingsStore.resolve(activity, activity.launchTarget.relativePath, "setting_audio_mode", "dsp");
    }

    public static String getInputMode(MainActivity activity) {
        // Input mode and log level are read only from the global prefs, never per game.
        return activity.getSharedPreferences("xaniteog_prefs", MODE_PRIVATE).getString("setting_input_mode", "auto");
    }

    public static String getLogLevel(MainActivity activity) {
        return activity.getSharedPreferences("xaniteog_prefs", MODE_PRIVATE).getString("setting_log_level", "off");
    }

    /** The save-state preview's height: 60 % of the screen, at least 160 dp (scale is the density). */
    public static Object computeSize(MainActivity activity, float scale) {
        // Example: a 1080 px decor at density 2 gives max(648, 320) = 648. Before layout the
        // height is 0, and the 160 dp floor of 320 px applies.
        return Math.max(activity.getWindow().getDecorView().getHeight() * 0.6f, 160f * scale);
    }

    /** dp to pixels. */
    public static Float scaleValue(float value) {
        // Uses the system density, not this activity's resources: 8 dp at density 2.75 gives 22.0
        // px.
        return value * Resources.getSystem().getDisplayMetrics().density;
    }

    /** The console's EEPROM image, which the core writes on its first boot. */
    public static File eepromFile(Context context) {
        // InsigniaSetupActivity reads this same file through prepareConfigFile, and buildArguments
        // always passes it as -eeprom, whether it exists yet or not.
        return new File(context.getFilesDir(), "eeprom.bin");
    }

    /** A save-state slot's file: "thm" is its thumbnail. */
    public static File snapshotFile(Context context, int slot, String extension) {
        // Slot 3 with "thm" gives snapshots/slot3.thm under the app's files directory.
        return new File(new File(context.getFilesDir(), "snapshots"), "slot" + slot + "." + extension);
    }

    /**
     * An X1TH thumbnail: "X1TH", then version, width, height and bytes per pixel as little-endian
     * shorts, then R,G,B,A rows bottom-up. Null when absent or not version 1 with 4 bytes a pixel.
     */
    public static Bitmap readThumbnail(File file) {
        byte[] data;
        try {
            // A missing or unreadable file ends in null, the same as a bad header.
            data = Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return null;
        }
        if (data.length < 12 || data[0] != 'X' || data[1] != '1' || data[2] != 'T' || data[3] != 'H') return null;
        // The four shorts follow the 4-byte magic, so the 8-byte window starts at offset 4; &
        // 0xFFFF reads each one unsigned.
        ByteBuffer header = ByteBuffer.wrap(data, 4, 8).order(ByteOrder.LITTLE_ENDIAN);
        int version = header.getShort() & 0xFFFF, width = header.getShort() & 0xFFFF;
        int height = header.getShort() & 0xFFFF, bpp = header.getShort() & 0xFFFF;
        // The long product keeps the size check from overflowing: a 320x240 image needs 12 +
        // 307,200 bytes, and any bytes past that are ignored.
        if (version != 1 || bpp != 4 || width == 0 || height == 0 || data.length < 12 + 4L * width * height) return null;
        int[] pixels = new int[width * height];
        for (int y = 0, src = 12; y < height; y++) {
            for (int x = 0; x < width; x++, src += 4) {
                // Rows are stored bottom-up, so file row y lands at bitmap row height-1-y. The
                // alpha byte is skipped and every pixel is opaque: bytes 12 34 56 78 (hex) give
                // 0xFF123456.
                pixels[(height - 1 - y) * width + x] = 0xFF000000 | (data[src] & 0xFF) << 16 | (data[src + 1] & 0xFF) << 8 | (data[src + 2] & 0xFF);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
