/*
 * Runs the emulator core inside an SDL activity and wires the Android side around it. In onCreate
 * it opens the chosen disc as a detached descriptor, starts a numbered per-run log, builds the
 * overlays and creates a PadRouter that feeds gamepad input to the native pad calls. getArguments
 * turns global settings, per-game overrides and host hooks into the argument list the core starts
 * with. Pollers share fpsHandler on the main looper, and onResume reposts them. Dialogs go through
 * showMenuDialog, which counts open menus so the core pauses. Restart, relaunch and savestate
 * loads each finish, start RelaunchActivity in a new task and kill the process, with only the
 * first request going through.
 */
package com.renrivio.haku_x

import Ali.Xanite.GamepadView
import Ali.Xanite.LauncherActivity
import Ali.Xanite.green.R
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.hardware.input.InputManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.provider.OpenableColumns
import android.util.Log
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.app.AlertDialog
import config.AxisBinding
import config.Cheat
import config.ControllerConfig
import config.ControllerSlot
import config.GameLog
import config.GameOverrides
import config.KeyBinding
import config.ModChoices
import config.PadState
import config.Setting
import config.Settings
import config.XisoReader
import editor.EditorBar
import game.FatalWatcher
import game.FpsTicker
import game.HeldFrameWatcher
import game.HostMenu
import game.LoadingDialog
import game.OverlayPacer
import game.OverlayPadSender
import game.RumblePoller
import game.SaveStates
import game.ShaderBuildTicker
import game.StateRequestPoller
import host.HostHooks
import input.PadRouter
import logging.LogCapture
import java.io.File
import java.io.FileInputStream
import java.net.Inet4Address
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject
import org.libsdl.app3.SDLActivity
import settings.SettingsResolver
import support.ModLoader
import support.Storage
import theme.DarkTheme
import util.AppUtils

/**
 * Also listens for input devices being added, removed or changed. The listener is registered in
 * onCreate and unregistered in onDestroy, and each event re-runs the pad routing and the controls
 * visibility.
 */
class NativeCoreActivity : SDLActivity(), InputManager.InputDeviceListener {

    /**
     * Created and acquired only when the network mode is lan at onCreate. It is not reference
     * counted, so the single release in onDestroy frees it.
     */
    private var multicastLock: WifiManager.MulticastLock? = null

    /**
     * SDLActivity loads these native libraries by name, and the external functions in the
     * companion object resolve against them.
     */
    public override fun getLibraries() = arrayOf("SDL3", "hakuxcore")

    public override fun keepFullscreen() = true

    /**
     * Either "fd:<descriptor>" or an empty string, as returned by openDisc. It becomes the first
     * core argument, so it must be set before SDL asks for arguments.
     */
    private var discArg = ""

    /**
     * Holds the URI the key was computed for, together with the key. The disc is read again only
     * when discUri differs from that URI, and a null URI is remembered like any other.
     */
    private var gameKeyMemo: Pair<Uri?, String>? = null
    /**
     * Derives the identifier used for per-game overrides, mods, cheats and savestates. It reads
     * two header words from the disc image. When that fails or gives a zero titleId, it falls back
     * to the relative path saved in preferences. If that preference is missing too, the key is
     * just "path:".
     */
    private fun gameKey(): String {
        gameKeyMemo?.let { (uri, key) ->
            if (uri == discUri) return key
        }
        // A missing descriptor, a missing partition offset or any exception while reading gives
        // null here, which leads to the path-based key below.
        val info = discUri?.let {
            try {
                contentResolver.openFileDescriptor(it, "r")?.use { fd ->
                    FileInputStream(fd.fileDescriptor).use { stream ->
                        val channel = stream.channel
                        AppUtils.gamePartitionOffset(channel)?.let { offset ->
                            gameKeyFromChannel(XisoReader(channel, offset))
                        }
                    }
                }
            } catch (_: Exception) { null }
        }
        // Without header data the titleId is 0, and that selects the path form of the key.
        val (titleId, version) = info ?: (0L to 0L)
        val relative = getSharedPreferences("x1box_prefs", MODE_PRIVATE)
            .getString("current_game_relative_path", null)
        // Both header words are read as unsigned, so the key never has a minus sign: titleId
        // 0x4D530004 with version 7 gives "4D530004.7".
        val key = if (titleId != 0L) "%08X.%d".format(Locale.ROOT, titleId, version)
            else "path:${relative ?: ""}"
        // The key is cached even in the path form, so later calls during this run return the same
        // string without touching the disc.
        gameKeyMemo = discUri to key
        return key
    }

    /** Reads the two header words (offsets 8 and 172 past the located start) that make up the game key. */
    private fun gameKeyFromChannel(reader: XisoReader): Pair<Long, Long> {
        val data = reader.image
        val start = reader.xbeOffset
        // toUnsignedLong keeps a word with its top bit set positive, so 0x80000001 becomes
        // 2147483649 instead of a negative number. A missing xbeOffset gives 0 for both words.
        val titleId = start.value?.let { s -> java.lang.Integer.toUnsignedLong(data.value!!.buffer.getInt(s + 8)) } ?: 0L
        val version = start.value?.let { s -> java.lang.Integer.toUnsignedLong(data.value!!.buffer.getInt(s + 172)) } ?: 0L
        return Pair(titleId, version)
    }

    /**
     * Builds the display name used in the log file name and header. The name comes from the
     * document's display name with a trailing ".iso" or ".xiso.iso" removed, ignoring case, so
     * "Demo.XISO.ISO" becomes "Demo". A name ending only in ".xiso" keeps it, and "game" is used
     * when there is no URI or no display name.
     */
    private fun gameName(): String {
        val uri = discUri
        if (uri != null) {
            val display = Storage.queryColumn(this, uri, OpenableColumns.DISPLAY_NAME)
            if (display != null) return Pattern.compile("(\\.xiso)?\\.iso$", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                .matcher(display).replaceAll("")
        }
        return "game"
    }

    /**
     * The intent extra takes precedence over the saved "dvdUri" preference. discUri is set as a
     * side effect, before the blank check, so a blank value leaves it null and returns an empty
     * argument.
     */
    private fun openDisc(): String {
        val uriString = intent.getStringExtra(EXTRA_DVD_URI)
            ?: getSharedPreferences("x1box_prefs", MODE_PRIVATE).getString("dvdUri", null)
        discUri = uriString?.takeIf { !it.isBlank() }?.let { Uri.parse(it) }
        if (uriString.isNullOrBlank()) {
            Log.e(TAG, "no game to run")
            return ""
        }
        try {
            // A null descriptor makes !! throw, and the catch below turns that into an empty
            // argument. On success detachFd hands the raw descriptor number to the core, and the
            // ParcelFileDescriptor no longer owns it.
            val pfd = contentResolver.openFileDescriptor(Uri.parse(uriString), "r")!!
            return "fd:${pfd.detachFd()}"
        } catch (e: Exception) {
            Log.e(TAG, "can't open $uriString: ${e.message}")
            return ""
        }
    }

    private var discUri: Uri? = null

    /**
     * With no disc there is no per-game profile, so every setting comes from the global
     * preferences.
     */
    private fun gameOverrides(): GameOverrides? =
        if (discUri != null) GameOverrides(this, gameKey()) else null

    /**
     * Passed to the core as its second argument. renewIdentity also writes its marker file here.
     */
    private fun hddDir(): File = File(filesDir, "native/hdd")

    /**
     * Changes how exit behaves and how its menu entry is labelled. Every relaunch intent copies it
     * forward so a restarted run keeps it.
     */
    private val launchedExternally: Boolean get() = intent.getBooleanExtra("launched_externally", false)

    /** The dialog shown while a savestate loads. */
    @JvmField
    var loadingDialog: LoadingDialog? = null

    @JvmField
    var router: PadRouter? = null

    /**
     * The pad bitmask last sent to the core, with bit 0 always set so player 1 is always plugged.
     * Devices on pads 0 and 2 give 0b101 = 5. getArguments recomputes it, so it matches what the
     * core started with.
     */
    private var plugged = 1
    /**
     * Rebuilds the mask from the router's current device-to-pad map. nativeSetPads is called only
     * when the mask actually changed, so repeated device events with the same outcome send
     * nothing.
     */
    private fun syncPads() {
        val ctrl = router ?: return
        var mask = 1
        for (pad in ctrl.padOfDevice.values) mask = mask or (1 shl pad)
        if (mask != plugged) {
            plugged = mask
            nativeSetPads(mask)
        }
    }

    /**
     * The order matters: refresh reassigns devices before syncPads reads padOfDevice, and
     * visibility is then recomputed from the new gamepad list.
     */
    private fun onControllersChanged() {
        router?.refresh()
        syncPads()
        updateControllerVisibility()
    }

    /**
     * Null means follow gamepad presence, so controls show when no gamepad is plugged. A menu
     * choice fixes it to true or false for the rest of the run.
     */
    private var controlsShown: Boolean? = null
    /**
     * Stops the host's menu from opening twice while one is already showing.
     */
    private var hostMenuOpen = false

    /** The overlay menu: the host's own menu when it provides one, else a plain dialog. */
    private fun showMenu() {
        // While the controls editor is open the menu does not open. Back is handled separately, in
        // onBack, by cancelling the edit.
        if (editorBar != null) return
        val shown = controlsShown ?: !hasGamepad()
        val saving = nativeStatesAvailable()
        // The host-menu path counts itself in menuDialogs just as showMenuDialog does, so the core
        // stays paused until the host calls the close callback. That callback also hides the
        // system bars again. The save, load and cheat actions are passed as null when unavailable.
        // The host's exit action finishes and kills the process without starting the launcher.
        HostHooks.menuHost?.let { host ->
            if (hostMenuOpen) return
            hostMenuOpen = true
            menuDialogs++
            syncPause()
            host(this,
                HostMenu(
                    shown,
                    { controlsShownFromMenu(shown) },
                    ::showPlayers,
                    if (saving) ({ saveStates.showPicker(true) }) else null,
                    if (saving) ({ saveStates.showPicker(false) }) else null,
                    if (runCheats.isNotEmpty()) ::showCheats else null,
                    ::restartGame,
                    launchedExternally,
                    { finish(); Process.killProcess(Process.myPid()) },
                ),
                { hostMenuOpen = false; menuDialogs--; syncPause(); hideSystemBars() },
            )
            return
        }
        // Labels and actions are kept as pairs, and the click handler runs items[i], so the order
        // of the labels always matches the actions. The edit entry is offered only when the
        // built-in controls are in use.
        val items = ArrayList<Pair<String, () -> Unit>>()
        if (hostControls == null) items += Pair(getString(R.string.overlay_menu_edit), ::editControls)
        items += Pair(getString(if (shown) R.string.overlay_menu_hide else R.string.overlay_menu_show),
            { controlsShownFromMenu(shown) })
        items += Pair(getString(R.string.overlay_menu_controllers), ::showPlayers)
        if (saving) {
            items += Pair(getString(R.string.overlay_menu_save_state), { saveStates.showPicker(true) })
            items += Pair(getString(R.string.overlay_menu_load_state), { saveStates.showPicker(false) })
        }
        // Cheats only appear when the core was handed some at launch.
        if (runCheats.isNotEmpty()) items += Pair(getString(R.string.overlay_menu_cheats), ::showCheats)
        items += Pair(
            getString(if (launchedExternally) R.string.overlay_menu_exit_frontend
                else R.string.overlay_menu_exit),
            ::exitGame)
        // The host's dialog builder is used when one is provided; otherwise the menu is a themed
        // AlertDialog. Either way it goes through showMenuDialog so the core pauses while it is
        // open.
        showMenuDialog(
            (HostHooks.dialogBuilder?.invoke(this)
                ?: AlertDialog.Builder(ContextThemeWrapper(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert)))
                .setItems(items.map { it.first }.toTypedArray()) { _, i -> items[i].second() }
                .setNegativeButton(R.string.overlay_menu_resume, null)
        )
    }

    private fun controlsShownFromMenu(wasShown: Boolean) {
        // An explicit choice overrides the default that follows whether a gamepad is plugged.
        controlsShown = !wasShown
        updateControllerVisibility()
    }

    /** The core is paused while the activity is paused or a menu dialog is open. */
    private var menuDialogs = 0
    private var activityPaused = false
    /**
     * Starts as null so the first syncPause always sends a value to the core, even when that value
     * is false.
     */
    private var nativePaused: Boolean? = null
    /**
     * Combines the two pause sources and calls the core only when the combined state flips. Two
     * dialogs opening and one closing therefore leave the core paused.
     */
    private fun syncPause() {
        val paused = activityPaused || menuDialogs > 0
        if (nativePaused != paused) {
            nativePaused = paused
            nativeSetPaused(paused)
        }
    }

    /** Whenever a menu dialog is in use, use this instead of .show(). */
    fun showMenuDialog(builder: AlertDialog.Builder): AlertDialog {
        // The count goes up before the dialog is shown, so the core is already paused when the
        // dialog appears. This dismiss listener replaces any dismiss listener the caller set on
        // the builder.
        menuDialogs++
        syncPause()
        builder.setOnDismissListener {
            menuDialogs--
            syncPause()
        }
        return builder.show()
    }

    /**
     * Each toggle goes to the core immediately by list index. It is also saved under
     * "<gameKey>/cheat/<name>" in the choices file, and unchecking removes the key instead of
     * storing false. The initial check marks come from the saved choices, not from the core.
     */
    fun showCheats() {
        // Snapshots first: a toggle must mean the cheat the row was built from.
        val cheats = runCheats
        // runKey is the key that modsArg loaded the cheats with, so saved choices land under the
        // same game.
        val choices = ModChoices(this, runKey)
        showMenuDialog(
            (HostHooks.dialogBuilder?.invoke(this)
                ?: AlertDialog.Builder(ContextThemeWrapper(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert)))
                .setTitle(R.string.overlay_menu_cheats)
                .setMultiChoiceItems(cheats.map { it.name }.toTypedArray(),
                    BooleanArray(cheats.size) { i -> choices.isEnabled(cheats[i].name) },
                ) { _, which, checked ->
                    nativeSetCheat(which, checked)
                    val key = choices.gameKey + "/cheat/" + cheats[which].name
                    // The read-modify-write happens under ModChoices.LOCK. The JSON goes to a
                    // temporary file named with the process id, which then replaces the choices
                    // file.
                    synchronized(ModChoices.LOCK) {
                        val json = choices.read()
                        if (checked) json.put(key, true) else json.remove(key)
                        val tmp = File(choices.file.parentFile, "mod_choices.json." + Process.myPid() + ".tmp")
                        tmp.writeText(json.toString())
                        tmp.renameTo(choices.file)
                    }
                }
                .setPositiveButton(android.R.string.ok, null)
        )
    }

    /**
     * Lists the four player slots with their saved mode and current device. Tapping a line opens
     * pickController with the same config and device list used to build it.
     */
    fun showPlayers() {
        val ctrl = router ?: return
        val config = AppUtils.loadControllerConfig(this)
        val devices = AppUtils.connectedGamepads()
        val devicesById = devices.associateBy { it.id }
        // Exactly four player slots are listed, so config.slots must hold at least four entries.
        val lines = (0 until 4).map { slot ->
            val saved = config.slots[slot]
            // A reverse lookup in padOfDevice finds the device routed to this slot. It is null
            // when no device is routed there or the routed device is not among the connected
            // gamepads.
            val bound = ctrl.padOfDevice.entries
                .firstOrNull { it.value == slot }?.key
                ?.let { devicesById[it] }
            // In device mode a missing device shows as not connected, using the saved name. The
            // auto mode shows the routed device's name when there is one.
            val state = when (saved.mode) {
                "off" -> getString(R.string.controllers_off)
                "device" -> bound?.name ?: getString(R.string.controllers_not_connected, saved.name)
                else -> bound?.name
                    ?.let { getString(R.string.controllers_auto_is, it) }
                    ?: getString(R.string.controllers_auto)
            }
            "${getString(R.string.controllers_player, slot + 1)}: $state"
        }
        showMenuDialog(
            (HostHooks.dialogBuilder?.invoke(this)
                ?: AlertDialog.Builder(ContextThemeWrapper(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert)))
                .setTitle(R.string.overlay_menu_controllers)
                .setItems(lines.toTypedArray()) { _, slot -> pickController(slot, config, devices) }
                .setNegativeButton(android.R.string.cancel, null)
        )
    }

    /**
     * Builds the choices for one slot: Auto first, then each connected device keyed by "u:" plus
     * its descriptor, then Off for every slot except 0. Player 1 can therefore only be auto or a
     * device. Picking one rewrites controllers.json and reloads the router.
     */
    private fun pickController(
        slot: Int,
        config: ControllerConfig,
        devices: List<InputDevice>,
    ) {
        val entries = ArrayList<Pair<ControllerSlot, String>>()
        entries += Pair(ControllerSlot(), getString(R.string.controllers_auto))
        for (device in devices) {
            entries += Pair(
                ControllerSlot("device", "u:" + device.descriptor, device.name ?: ""),
                device.name ?: "?",
            )
        }
        if (slot > 0) entries += Pair(ControllerSlot("off"), getString(R.string.controllers_off))
        showMenuDialog(
            (HostHooks.dialogBuilder?.invoke(this)
                ?: AlertDialog.Builder(ContextThemeWrapper(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert)))
                .setTitle(getString(R.string.controllers_player, slot + 1))
                .setItems(entries.map { it.second }.toTypedArray()) { _, pick ->
                    val chosen = entries[pick].first
                    // A device is bound to one slot only: other slots holding it fall back to auto.
                    val slots = config.slots.mapIndexed { i, current ->
                        if (i == slot) chosen
                        else if (chosen.mode == "device" && current.mode == "device" && current.key == chosen.key)
                            // If a device chosen for slot 0 was already saved in slot 2, slot 2
                            // becomes auto so the device is bound to one slot only.
                            ControllerSlot()
                        else current
                    }
                    // The JSON is written to a temporary file and renamed over controllers.json.
                    val file = File(filesDir, "controllers.json")
                    val tmp = File(filesDir, "controllers.json.tmp")
                    val root = JSONObject()
                    // The whole file is rewritten, so profiles and names are copied back from
                    // config unchanged along with the new slots.
                    root.put("slots", JSONArray(slots.map {
                        JSONObject().put("mode", it.mode).put("key", it.key).put("name", it.name)
                    }))
                    val profiles = JSONObject()
                    for ((key, profile) in config.profiles) {
                        val entry = JSONObject()
                        entry.put("deadzoneL", profile.deadzoneL)
                        entry.put("deadzoneR", profile.deadzoneR)
                        entry.put("threshold", profile.threshold)
                        val bind = JSONObject()
                        for ((button, bindings) in profile.bindings) {
                            // Key bindings are stored as the key code followed by "k", so key code
                            // 96 becomes "96k". Axis bindings are "a" plus the direction sign plus
                            // the axis number, so a negative direction on axis 1 becomes "a-1".
                            bind.put(button.name, JSONArray(bindings.map { binding ->
                                when (binding) {
                                    is KeyBinding -> "${binding.keyCode}k"
                                    is AxisBinding -> "a" + (if (binding.direction < 0) "-" else "+") + binding.axis
                                }
                            }))
                        }
                        entry.put("bind", bind)
                        profiles.put(key, entry)
                    }
                    root.put("profiles", profiles)
                    val names = JSONObject()
                    for ((key, value) in config.names) names.put(key, value)
                    root.put("names", names)
                    tmp.writeText(root.toString())
                    tmp.renameTo(file)
                    // The router reloads the file just written, so routing follows the new slots.
                    // syncPads then sends the resulting mask to the core.
                    router?.let {
                        it.config = AppUtils.loadControllerConfig(it.context)
                        it.refresh()
                    }
                    syncPads()
                }
                .setNegativeButton(android.R.string.cancel, null)
        )
    }

    /**
     * One main-looper handler is shared by every poller here and by the PixelCopy callbacks, so
     * all of them run on the UI thread.
     */
    @JvmField
    val fpsHandler = Handler(Looper.getMainLooper())
    /**
     * The pollers are handed this activity. onResume posts them and onPause removes most of them.
     */
    private val fpsRunnable = FpsTicker(this)
    @JvmField
    var hitchView: TextView? = null
    /**
     * onResume always sets this to false, which keeps the hitch view hidden.
     */
    @JvmField
    var hitchesOn = false
    private val fatalRunnable = FatalWatcher(this)
    /**
     * Once true, onResume no longer posts the fatal watcher.
     */
    @JvmField
    var fatalShown = false

    /** Capture the rendered frame for the savestate screenshot. */
    fun captureFrame(done: (Bitmap?) -> Unit) {
        // With no surface or a zero-sized one, done(null) is called right away and no copy is
        // attempted.
        val surface = mSurface ?: return done(null)
        if (surface.width <= 0 || surface.height <= 0) return done(null)
        val bitmap = Bitmap.createBitmap(surface.width, surface.height, Bitmap.Config.ARGB_8888)
        try {
            // The copy result arrives on fpsHandler. Anything but SUCCESS reports null, and an
            // IllegalArgumentException thrown by the request does too.
            PixelCopy.request(surface, bitmap, { result -> done(if (result == PixelCopy.SUCCESS) bitmap else null) }, fpsHandler)
        } catch (_: IllegalArgumentException) { done(null) }
    }

    /**
     * Lazy, so gameKey is first computed on first use, after onCreate has set discUri. The URI
     * string falls back to the intent extra.
     */
    val saveStates: SaveStates by lazy {
        SaveStates(this, gameKey(), discUri?.toString() ?: intent.getStringExtra(EXTRA_DVD_URI),
            ::showMenuDialog, ::captureFrame)
    }

    /**
     * Unless the game was launched from outside, the launcher is started in a fresh task that
     * clears this one. In both cases the activity finishes and the process is killed, which ends
     * the native core as well.
     */
    fun exitGame() {
        if (!launchedExternally) {
            startActivity(Intent(this, LauncherActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
        finish()
        Process.killProcess(Process.myPid())
    }

    private val stateRequestRunnable = StateRequestPoller(this)

    /**
     * A single-line monospace label in the top-start corner. It is published through fpsView, and
     * onResume sets its visibility from the show_fps preference.
     */
    private fun setupFpsOverlay() {
        val textView = TextView(this)
        textView.id = View.generateViewId()
        textView.text = "FPS: --"
        textView.setTextColor(Color.WHITE)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        textView.typeface = Typeface.MONOSPACE
        textView.setShadowLayer(2f, 1f, 1f, Color.BLACK)
        textView.setPadding(16, 8, 16, 8)
        textView.setBackgroundColor(Color.argb(100, 0, 0, 0))
        textView.maxLines = 1

        val layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
        // If mLayout is null the label is never added, but fpsView still refers to it.
        mLayout?.addView(textView, layoutParams)
        fpsView = textView
    }

    @JvmField
    var fpsView: TextView? = null
    @JvmField
    var fpsOn = false

    /**
     * Gates drawing of the on-screen controller using the GPU busy time and gap from the core.
     * setupOnScreenController installs mayDraw as the draw gate and reports each draw through
     * onDraw.
     */
    @JvmField
    val overlayPacer = OverlayPacer({ nativeGpuBusyMs() }, { nativeGpuGap() })
    private var onScreenController: GamepadView? = null
    private var editorBar: View? = null

    /** The frame captured before a relaunch, shown until the core takes over. */
    @JvmField
    var heldView: ImageView? = null
    /**
     * Uptime in milliseconds when the held frame or loading dialog appeared, set in showHeldFrame.
     */
    @JvmField
    var heldSince = 0L
    @JvmField
    var linesWantedSince = 0L

    /** Controls view supplied by the host, used instead of the built-in overlay. */
    private var hostControls: View? = null

    /** Unless the user chose otherwise, the on-screen controls show only when no gamepad is plugged. */
    private fun hasGamepad() = AppUtils.connectedGamepads().isNotEmpty()

    /**
     * With host controls, only their visibility changes and the built-in controller is left alone.
     * Otherwise hidden controls become minimal. setJewelHidden(true) is used only when the
     * controls are hidden and a gamepad is plugged, so controls hidden with no gamepad keep it.
     */
    private fun updateControllerVisibility() {
        val hasGamepad = hasGamepad()
        val show = controlsShown ?: !hasGamepad
        hostControls?.let { it.visibility = if (show) View.VISIBLE else View.GONE; return }
        onScreenController?.setMinimal(!show)
        onScreenController?.setJewelHidden(hasGamepad && !show)
    }

    /** Puts the on-screen controller into edit mode with an editor bar on top. */
    fun editControls() {
        // Does nothing when there is no built-in controller. The editor bar's close callback runs
        // closeEditor.
        val ctrl = onScreenController ?: return
        ctrl.setMinimal(false)
        ctrl.setEditing(true)
        val bar = EditorBar(this, ctrl, { closeEditor() })
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        mLayout?.addView(bar, params)
        editorBar = bar
    }

    /**
     * Clearing editorBar re-enables the menu and gamepad routing, since both check it. Recomputing
     * visibility undoes the setMinimal(false) made in editControls.
     */
    private fun closeEditor() {
        onScreenController?.setEditing(false)
        editorBar?.let { mLayout?.removeView(it) }
        editorBar = null
        updateControllerVisibility()
    }

    /**
     * The built-in controller is always created and stays in onScreenController. When the host
     * supplies controls it is hidden and the host view is added on top. Each view gets its own
     * OverlayPadSender, and both menu callbacks go to showMenu.
     */
    private fun setupOnScreenController() {
        val controller = GamepadView(this)
        controller.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        controller.setControllerListener(OverlayPadSender())
        controller.setOnMenuButtonTapped { showMenu() }
        controller.setDrawGate(overlayPacer::mayDraw)
        mLayout?.addView(controller)
        controller.viewTreeObserver.addOnDrawListener(overlayPacer::onDraw)
        onScreenController = controller
        // A host may replace the built-in controls with its own view.
        val factory = HostHooks.controlsFactory
        val view = if (factory != null) {
            val hostView = factory(this, OverlayPadSender(), { showMenu() })
            hostView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            controller.visibility = View.GONE
            mLayout?.addView(hostView)
            hostView
        } else null
        hostControls = view
        updateControllerVisibility()
    }

    /**
     * The first two arguments are the disc and the HDD directory, and key=value options follow. A
     * loadstate extra takes precedence over the relaunch flag, so at most one of the two is
     * passed.
     */
    public override fun getArguments(): Array<String> {
        val args = arrayListOf(discArg, hddDir().absolutePath)
        val loadstate = intent.getStringExtra(EXTRA_LOADSTATE)
        if (loadstate != null) {
            args += "loadstate=$loadstate"
        } else if (intent.getBooleanExtra(EXTRA_RELAUNCH, false)) {
            args += "relaunch"
        }
        (try { packageManager.getPackageInfo(packageName, 0).versionName } catch (_: Throwable) { null })
            ?.let { args += "version=$it" }
        val unified = Settings(this)
        val overrides = gameOverrides()
        val cfg = SettingsResolver(unified, overrides)
        val prefs = unified.prefs
        // cfg.resolve is given the global preference value as its fallback for each setting.
        if (cfg.resolve(Setting.UNCAPPED, prefs.getBoolean(PREF_UNCAP, false))) args += "uncap"
        // A per-game scale that does not parse as an integer falls back to the global scale.
        val scale = overrides?.get(Setting.RENDER_SCALE)?.toIntOrNull()
            ?: prefs.getInt(PREF_SCALE, DEFAULT_SCALE)
        args += "scale=$scale"
        // A host-provided aspect wins over the game profile and the global setting.
        val gameAspect = HostHooks.aspectOverride?.invoke(this, discUri?.toString() ?: intent.getStringExtra(EXTRA_DVD_URI))
        val aspect = gameAspect ?: overrides?.get(Setting.ASPECT)
            ?: prefs.getString(PREF_ASPECT, ASPECT_AUTO) ?: ASPECT_AUTO
        args += "aspect=$aspect"
        args += "fxaa=${if (cfg.resolve(Setting.FXAA, prefs.getBoolean(PREF_FXAA, false))) 1 else 0}"
        // The game's profile wins over the global upscale filter.
        val upscale = overrides?.get(Setting.UPSCALE)
            ?: prefs.getString(PREF_UPSCALE, UPSCALE_BILINEAR) ?: UPSCALE_BILINEAR
        args += "upscale=$upscale"
        // Screen format and enabled video modes, packed into the console's video flags.
        val screenFormat = overrides?.get(Setting.SCREEN_FORMAT)
            ?: prefs.getString("video_screen_format", "normal") ?: "normal"
        val hi480 = cfg.resolve(Setting.VIDEO_480P, prefs.getBoolean("video_480p", true))
        val hi720 = cfg.resolve(Setting.VIDEO_720P, prefs.getBoolean("video_720p", false))
        val hi1080 = cfg.resolve(Setting.VIDEO_1080I, prefs.getBoolean("video_1080i", false))
        val pal60 = cfg.resolve(Setting.PAL60, prefs.getBoolean("video_pal60", false))
        // Widescreen with 480p and 720p gives 0x0001_0000 | 0x0002_0000 | 0x0008_0000 =
        // 0x000B_0000, passed as "video=b0000" in lowercase hex. The defaults, normal with only
        // 480p, give "video=80000".
        var videoFlags = when (screenFormat) { "widescreen" -> 0x0001_0000; "letterbox" -> 0x0010_0000; else -> 0 }
        if (hi720) videoFlags = videoFlags or 0x0002_0000
        if (hi1080) videoFlags = videoFlags or 0x0004_0000
        if (hi480)  videoFlags = videoFlags or 0x0008_0000
        if (pal60)  videoFlags = videoFlags or 0x0040_0000
        args += "video=%x".format(videoFlags)
        val avPack = overrides?.get(Setting.AV_PACK)
            ?: prefs.getString("video_av_pack", "hdtv") ?: "hdtv"
        args += "avpack=$avPack"
        // "auto" follows the device language when the console supports it, else the first one.
        var language = prefs.getString("console_language", "auto") ?: "auto"
        overrides?.get(Setting.LANGUAGE)?.let { language = it }
        if (language == "auto") {
            language = Locale.getDefault().language
                .takeIf { it in Settings.LANGUAGES } ?: Settings.LANGUAGES[0]
        }
        // The index is 1-based. A language not in LANGUAGES gives indexOf -1, which maxOf raises
        // to 0, so "lang=1". The third listed language gives "lang=3".
        args += "lang=${maxOf(Settings.LANGUAGES.indexOf(language), 0) + 1}"
        // A saved console clock offset, if the user set one.
        val clockPrefs = Settings(this).prefs
        // Only passed when the key exists, so a saved offset of 0 is still sent as "clock=0"
        // rather than being left out.
        if (clockPrefs.contains("console_clock_offset")) {
            val saved = clockPrefs.getLong("console_clock_offset", 0L)
            args += "clock=$saved"
        }
        // The offset at the current instant, daylight saving included, in whole minutes: UTC+5:30
        // gives 330, and zones west of UTC give negative values.
        val tzOffsetMinutes = TimeZone.getDefault()
            .getOffset(System.currentTimeMillis()) / 60_000
        args += "tz=$tzOffsetMinutes"
        val asyncShaders = cfg.resolve(Setting.ASYNC_SHADERS, prefs.getBoolean(PREF_ASYNC_SHADERS, true))
        args += "asyncpipe=${if (asyncShaders) 1 else 0}"
        val prebuildShaders = cfg.resolve(Setting.PREBUILD_SHADERS, prefs.getBoolean(PREF_PREBUILD_SHADERS, true))
        args += "prebuild=${if (prebuildShaders) 1 else 0}"
        // Network: `off`, `lan` (system link over the local network) or `kai` (a kai engine).
        val localPrefs = Settings(this).prefs
        val mode = localPrefs.getString("console_network", "off") ?: "off"
        if (mode == "lan") {
            args += "net=lan"
            // The broadcast address of the first matching network, the active one first.
            getSystemService(ConnectivityManager::class.java)?.let { cm ->
                val active = cm.activeNetwork
                // The active network may also appear in allNetworks, and only the first match is
                // used. Networks without Wi-Fi transport or without an IPv4 link address are
                // skipped.
                val activeFirst: Collection<Network> = if (active != null) listOf(active) else emptyList()
                val allNetworks = cm.allNetworks
                val candidates = ArrayList<Network>(activeFirst.size + allNetworks.size)
                candidates.addAll(activeFirst)
                candidates.addAll(allNetworks.asList())
                val address = candidates.asSequence()
                    .filter { cm.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true }
                    .mapNotNull { network ->
                        cm.getLinkProperties(network)?.linkAddresses?.firstOrNull { it.address is Inet4Address }
                    }
                    .firstOrNull()
                if (address != null) {
                    val bytes = address.address.address
                    val prefix = address.prefixLength.coerceIn(0, 32)
                    val hostBits = if (prefix == 32) 0 else -1 ushr prefix
                    val ip = ((bytes[0].toInt() and 0xff) shl 24) or ((bytes[1].toInt() and 0xff) shl 16) or
                        ((bytes[2].toInt() and 0xff) shl 8) or (bytes[3].toInt() and 0xff) or hostBits
                    val broadcast = "${ip ushr 24 and 0xff}.${ip ushr 16 and 0xff}.${ip ushr 8 and 0xff}.${ip and 0xff}/$prefix"
                    args += "lanbcast=$broadcast"
                }
            }
            (localPrefs.getString("network_lan_peers", "") ?: "")
                .replace(" ", "")
                .takeIf { it.isNotEmpty() }
                ?.let { args += "lanpeers=$it" }
        } else if (mode == "kai") {
            // With kai selected but no engine set, no network option is passed at all.
            val engine = localPrefs.getString("network_kai_engine", "").orEmpty().trim()
                .takeIf { it.isNotEmpty() }
            if (engine != null) {
                args += "net=kai"
                args += "kai=$engine"
            }
        }
        modsArg()?.let { args += it }
        val controllerConfig = AppUtils.loadControllerConfig(this)
        val gamepads = AppUtils.connectedGamepads()
        // Recomputed from the saved slots and the connected gamepads, starting from bit 0. The
        // core then starts with the same mask that syncPads later compares against.
        plugged = controllerConfig.assign(gamepads).values.fold(1) { mask, pad -> mask or (1 shl pad) }
        args += "pads=%x".format(plugged)
        // appContext is set before getGpuDriverDir is called, because the directories below are built
        // from it.
        GpuDriverHelper.appContext = applicationContext
        File(GpuDriverHelper.getGpuDriverDir()).mkdirs()
        File(GpuDriverHelper.appContext.getExternalFilesDir(null)!!.absolutePath + "/gpu_drivers/").mkdirs()
        // A custom Vulkan driver is only handed over on Adreno devices.
        val metaFile = File(GpuDriverHelper.getGpuDriverDir(), "meta.json")
        // A missing or unreadable meta.json means no custom driver is passed.
        val meta = if (metaFile.exists()) {
            try {
                GpuDriverHelper.parseDriverInfo(JSONObject(metaFile.readText()))
            } catch (_: Exception) { null }
        } else null
        val driver = meta?.libraryName
        if (!driver.isNullOrEmpty() && File("/dev/kgsl-3d0").exists()) {
            // The driver option is three pipe-separated parts: the driver directory, the library
            // name and the app's native library directory ending in "/".
            args += "vkdriver=" + GpuDriverHelper.getGpuDriverDir() + "|" + driver + "|" +
                GpuDriverHelper.appContext.applicationInfo.nativeLibraryDir + "/"
        }
        return args.toTypedArray()
    }

    /** Loads the mods for this game, remembering its cheats for the menu. */
    private fun modsArg(): String? {
        if (discUri == null) return null
        val key = gameKey()
        // Without a mods directory, or when ModLoader.load throws (the error is logged), no mods
        // option is passed and runCheats stays empty, which hides the cheats menu. On success
        // runKey is set, so cheat toggles are saved under the same game key.
        Storage.modsDir(this, key) ?: return null
        val loaded = runCatching { ModLoader.load(this, key) }
            .onFailure { Log.e(TAG, "mods: ${it.message}") }.getOrNull()
        val mods = loaded?.first ?: return null
        runKey = key
        runCheats = loaded.second
        return "mods=${mods.absolutePath}"
    }

    /** The cheats the core was handed at launch; a toggle addresses a cheat by its index here. */
    @Volatile
    private var runCheats: List<Cheat> = emptyList()
    @Volatile
    private var runKey = ""

    /**
     * Older back handling goes to the same onBack that the API 33 callback in onCreate uses.
     */
    override fun onBackPressed() = onBack()

    /**
     * While the editor is open, back discards the pending edits and closes it. Otherwise it opens
     * the menu.
     */
    private fun onBack() {
        if (editorBar != null) {
            onScreenController?.cancelEdits()
            closeEditor()
            return
        }
        showMenu()
    }

    /** Starts the same game fresh. */
    fun restartGame() {
        // relaunchStarted is shared with restartInto and startRelaunch, so once any of them runs,
        // later calls do nothing.
        if (relaunchStarted) return
        relaunchStarted = true
        // The capture from an earlier relaunch is deleted, so a plain restart does not leave it
        // behind.
        File(cacheDir, "relaunch_frame.jpg").delete()
        val restart = Intent(this, RelaunchActivity::class.java)
            .putExtra(EXTRA_DVD_URI, discUri?.toString() ?: intent.getStringExtra(EXTRA_DVD_URI))
            .putExtra(EXTRA_RESTART, true)
            .putExtra("launched_externally", intent.getBooleanExtra("launched_externally", false))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
        // Transitions are set to zero both at start and on finish. On API 33 and up the options
        // also allow a background start, and the process is killed after finishing.
        val opts = ActivityOptions.makeCustomAnimation(this, 0, 0)
        if (Build.VERSION.SDK_INT >= 33) {
            opts.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
        }
        startActivity(restart, opts.toBundle())
        finish()
        if (Build.VERSION.SDK_INT >= 34) overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0)
        else @Suppress("DEPRECATION") overridePendingTransition(0, 0)
        Process.killProcess(Process.myPid())
    }

    /** Running another XBE needs a fresh core: capture the current frame, finish, and let
     *  RelaunchActivity boot the same disc again in a new task. */
    private var relaunching = false
    /**
     * relaunching guards relaunchCore itself. relaunchStarted guards the three methods that
     * actually start RelaunchActivity.
     */
    private var relaunchStarted = false

    /**
     * Captures the current frame and saves it as a JPEG at quality 92 on a worker thread, then
     * starts the relaunch on the UI thread. A failed copy or write still relaunches, just without
     * the saved frame. The timeout fires after RELAUNCH_COPY_MS, 1000 ms, if no copy result
     * arrives, and the relaunchStarted flag means the relaunch starts only once.
     */
    fun relaunchCore() {
        if (relaunching) return
        relaunching = true
        Log.i(TAG, "relaunch: the title launched another XBE; starting the core again")
        val surface = mSurface
        if (surface == null || surface.width <= 0 || surface.height <= 0) { startRelaunch(); return }
        val frame = Bitmap.createBitmap(surface.width, surface.height, Bitmap.Config.ARGB_8888)
        // If the copy never answers, the relaunch starts anyway after a timeout.
        val timeout = Runnable { startRelaunch() }
        try {
            PixelCopy.request(surface, frame, { result ->
                fpsHandler.removeCallbacks(timeout)
                if (result != PixelCopy.SUCCESS) { startRelaunch(); return@request }
                Thread {
                    val file = File(cacheDir, "relaunch_frame.jpg")
                    runCatching { file.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 92, it) } }
                    runOnUiThread { startRelaunch() }
                }.start()
            }, fpsHandler)
            fpsHandler.postDelayed(timeout, RELAUNCH_COPY_MS)
        } catch (e: IllegalArgumentException) { Log.w(TAG, "relaunch: the frame can't be copied: ${e.message}"); startRelaunch() }
    }

    /** Asks the guest for a new console identity through <hdd>/eeprom.renew, then restarts the game. */
    private fun renewIdentity() {
        // The marker file is empty. If it cannot be written, a toast is shown and the game is not
        // restarted.
        val written = runCatching { File(hddDir(), "eeprom.renew").writeText("") }
        if (written.isFailure) {
            Toast.makeText(this, R.string.network_twin_failed, Toast.LENGTH_LONG).show()
            return
        }
        Log.i(TAG, "network: a new identity asked; the game starts again")
        restartGame()
    }

    /** Starts the same game again, loading the given savestate. */
    fun restartInto(path: String) {
        // The savestate path travels in the intent. In the new run, getArguments turns it into
        // "loadstate=<path>" and onCreate shows the held frame with a loading dialog.
        if (relaunchStarted) return
        relaunchStarted = true
        Log.i(TAG, "savestate: starting the core again into $path")
        val restart = Intent(this, RelaunchActivity::class.java)
            .putExtra(EXTRA_DVD_URI, discUri?.toString() ?: intent.getStringExtra(EXTRA_DVD_URI))
            .putExtra(EXTRA_LOADSTATE, path)
            .putExtra("launched_externally", intent.getBooleanExtra("launched_externally", false))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)

        val opts = ActivityOptions.makeCustomAnimation(this, 0, 0)
        if (Build.VERSION.SDK_INT >= 33) {
            opts.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
        }
        startActivity(restart, opts.toBundle())
        finish()
        if (Build.VERSION.SDK_INT >= 34) overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0)
        else @Suppress("DEPRECATION") overridePendingTransition(0, 0)
        Process.killProcess(Process.myPid())
    }

    /**
     * Shown at most once per run because of twinShown. Choosing renew writes the marker file and
     * restarts the game.
     */
    fun showTwinConsole(consoleAddress: String) {
        if (twinShown) return
        twinShown = true
        Log.i(TAG, "network: the console at $consoleAddress has this one's identity")
        showMenuDialog(
            (HostHooks.dialogBuilder?.invoke(this)
                ?: AlertDialog.Builder(ContextThemeWrapper(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert)))
                .setTitle(R.string.network_twin_title)
                .setMessage(getString(R.string.network_twin_message, consoleAddress))
                .setPositiveButton(R.string.network_twin_renew) { _, _ -> renewIdentity() }
                .setNegativeButton(R.string.network_twin_later, null)
        )
    }

    private var twinShown = false

    /**
     * The intent carries only the disc URI and the external-launch flag. The flags, zero
     * animations, finish and process kill are the same as in restartGame.
     */
    private fun startRelaunch() {
        if (relaunchStarted) return
        relaunchStarted = true
        val relaunch = Intent(this, RelaunchActivity::class.java)
            .putExtra(EXTRA_DVD_URI, discUri?.toString() ?: intent.getStringExtra(EXTRA_DVD_URI))
            .putExtra("launched_externally", intent.getBooleanExtra("launched_externally", false))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
        val opts = ActivityOptions.makeCustomAnimation(this, 0, 0)
        if (Build.VERSION.SDK_INT >= 33) {
            opts.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
        }
        startActivity(relaunch, opts.toBundle())
        finish()
        if (Build.VERSION.SDK_INT >= 34) overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0)
        else @Suppress("DEPRECATION") overridePendingTransition(0, 0)
        Process.killProcess(Process.myPid())
    }

    /**
     * Has an effect on API 30 and up only. The bars can be brought back briefly by a swipe. Called
     * on resume, on focus gain and when the host menu closes.
     */
    private fun hideSystemBars() {
        if (Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.let {
                it.hide(WindowInsets.Type.systemBars())
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }

    /**
     * The theme is applied and discArg is set before super.onCreate, so both are in place when SDL
     * sets up and asks for arguments. The log capture also starts first, so the run's log begins
     * before the core.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        if (DarkTheme.isOn(this)) {
            setTheme(R.style.Theme_HakuX_Game_Dark)
        }
        discArg = openDisc()
        // Each run gets its own numbered log file.
        val game = gameName()
        val reason = when {
            intent.getBooleanExtra(EXTRA_RELAUNCH, false) -> "relaunched into another XBE"
            intent.hasExtra(EXTRA_LOADSTATE) -> "loading a savestate"
            else -> "started"
        }
        val dir = File(File(filesDir, "logs"), "current").apply { mkdirs() }
        // The next run number is one more than the highest number matched by GameLog.FILE_PATTERN.
        // With game-3 and game-7 logs present the new file is game-8, and an empty directory gives
        // game-1.
        val run = dir.list().orEmpty()
            .mapNotNull { GameLog.FILE_PATTERN.matchEntire(it)
                ?.groupValues?.get(1)?.toIntOrNull() }
            .maxOrNull() ?: 0
        // Characters outside letters, digits, space and "._()-" become "_". The result is trimmed,
        // replaced by "game" if empty, and cut to 64 characters.
        val name = "game-${run + 1}-" + Pattern.compile("[^A-Za-z0-9 ._()-]").matcher(game)
            .replaceAll("_").trim().ifEmpty { "game" }.take(64) + ".log"
        AppUtils.runInBackground("log-capture", LogCapture(
            File(dir, name), "=== $game ($reason), pid ${Process.myPid()}, " +
                "started ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                    .format(Date(System.currentTimeMillis()))}\n"))
        super.onCreate(savedInstanceState)
        // System link needs multicast packets on wifi.
        val prefs = Settings(this).prefs
        // The lock is only taken for lan mode, as read at this point. A later change to the
        // setting does not acquire it.
        if (prefs.getString("console_network", "off") == "lan") {
            val wifiManager = applicationContext.getSystemService(WifiManager::class.java)
            multicastLock = wifiManager?.createMulticastLock("hakuX system link")
            multicastLock?.apply { setReferenceCounted(false); acquire() }
        }
        // Views are added in this order, so the FPS label and the shader-build line sit above the
        // controls.
        setupOnScreenController()
        setupFpsOverlay()
        setupShaderBuildLine()
        // After a relaunch or a state load, show the captured frame while the core starts again.
        if (intent.getBooleanExtra(EXTRA_RELAUNCH, false) || intent.hasExtra(EXTRA_LOADSTATE)) {
            showHeldFrame(intent.getStringExtra(EXTRA_LOADSTATE))
        }
        // The eight analog values are each clamped to 0..255 and packed one per byte, with value i
        // at bits 8i..8i+7. analog[0]=255 and analog[1]=16 with the rest 0 give 0x10FF. The second
        // lambda supplies each pad's rumble value from the core.
        router = PadRouter(this, { pad, out ->
            var analog = 0L
            for (i in 0 until 8) {
                analog = analog or (out.analog[i].coerceIn(0, 255).toLong() shl i * 8)
            }
            nativeSetPad(pad, out.buttons, analog, out.leftX, out.leftY, out.rightX, out.rightY)
        }, { pad -> nativeGetRumble(pad) })
            .apply { refresh() }
        (getSystemService(INPUT_SERVICE) as InputManager).registerInputDeviceListener(this, null)
        if (Build.VERSION.SDK_INT >= 33) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                OnBackInvokedCallback { onBack() })
        }
    }

    /**
     * The saved frame is inserted at index min(1, childCount): above the first child and below the
     * views added after it. The watcher is posted every HELD_POLL_MS, 30 ms, when either the frame
     * or the loading dialog is shown.
     */
    private fun showHeldFrame(loadstate: String?) {
        val layout = mLayout ?: return
        val bitmap = BitmapFactory.decodeFile(File(cacheDir, "relaunch_frame.jpg").path)
        if (bitmap != null) {
            val view = ImageView(this)
            view.scaleType = ImageView.ScaleType.FIT_XY
            view.setImageBitmap(bitmap)
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layout.addView(view, minOf(1, layout.childCount))
            heldView = view
        }
        if (loadstate != null) {
            val dialog = LoadingDialog(this, loadstate)
            dialog.dialog.show()
            loadingDialog = dialog
        }
        if (heldView != null || loadingDialog != null) {
            heldSince = SystemClock.uptimeMillis()
            fpsHandler.postDelayed(heldRunnable, HELD_POLL_MS)
        }
    }

    /**
     * Unpauses the core unless a menu is open. show_fps defaults to on. Each poller is removed
     * before being reposted, so repeated resumes never queue it twice. The controller config is
     * reloaded in case it changed while paused.
     */
    public override fun onResume() {
        super.onResume()
        activityPaused = false
        syncPause()
        hideSystemBars()
        fpsOn = getSharedPreferences("x1box_prefs", MODE_PRIVATE).getBoolean("show_fps", true)
        hitchesOn = false
        fpsView?.visibility = if (fpsOn) View.VISIBLE else View.GONE
        if (!hitchesOn) hitchView?.visibility = View.GONE
        fpsHandler.removeCallbacks(fpsRunnable)
        if (fpsOn || hitchesOn) fpsHandler.postDelayed(fpsRunnable, FPS_INTERVAL_MS)
        fpsHandler.removeCallbacks(fatalRunnable)
        if (!fatalShown) fpsHandler.postDelayed(fatalRunnable, FPS_INTERVAL_MS)
        fpsHandler.removeCallbacks(stateRequestRunnable)
        fpsHandler.postDelayed(stateRequestRunnable, STATE_POLL_MS)
        router?.let {
            it.config = AppUtils.loadControllerConfig(it.context)
            it.refresh()
            fpsHandler.removeCallbacks(rumbleRunnable)
            fpsHandler.postDelayed(rumbleRunnable, RUMBLE_INTERVAL_MS)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) hideSystemBars()
    }

    /**
     * Stops the FPS, fatal and rumble pollers and sends a zero rumble to every device still
     * rumbling, then clears the list. The core is paused before super.onPause.
     */
    public override fun onPause() {
        fpsHandler.removeCallbacks(fpsRunnable)
        fpsHandler.removeCallbacks(fatalRunnable)
        fpsHandler.removeCallbacks(rumbleRunnable)
        router?.apply {
            // Stop any rumble still running on the pads.
            val held = rumbling
            for (id in held.keys) InputDevice.getDevice(id)?.let { rumble(it, 0, 0, true) }
            held.clear()
        }
        activityPaused = true
        syncPause()
        super.onPause()
    }

    private val rumbleRunnable = RumblePoller(this)

    /**
     * BACK is checked first and consumed unless the device's profile binds its key code. Then,
     * while not editing, gamepad keys update the pad state. Last, an unbound MODE button from a
     * gamepad opens the menu. Menu actions fire on a key-up that was not canceled.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // BACK opens our menu unless the pad's profile binds it to a button.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            val ctrl = router
            val src = event.device
            val boundOnPad = ctrl != null && src != null && AppUtils.isGamepad(src) &&
                ctrl.profileFor(src).bindings.values.any { bindings ->
                    bindings.any { binding -> binding is KeyBinding && binding.keyCode == event.keyCode }
                }
            if (!boundOnPad) {
                if (event.action == KeyEvent.ACTION_UP && !event.isCanceled) onBack()
                return true
            }
        }
        if (editorBar == null) {
            var consumed = false
            router?.let { ctrl ->
                val src = event.device
                if (src != null && AppUtils.isGamepad(src)) {
                    val profile = ctrl.profileFor(src)
                    val bound = profile.bindings.values.any { bindings -> bindings.any { binding -> binding is KeyBinding && binding.keyCode == event.keyCode } }
                    // An unbound MODE button is left for the menu below.
                    val notMenuButton = event.keyCode != KeyEvent.KEYCODE_BUTTON_MODE || bound
                    // A key is taken as pad input if the profile binds it, it is a gamepad button,
                    // or it is in PadRouter.EXTRA_KEYS. It is consumed even when the device has no
                    // pad assigned.
                    if ((bound || KeyEvent.isGamepadButton(event.keyCode) || event.keyCode in PadRouter.EXTRA_KEYS) && notMenuButton) {
                        val state = ctrl.padStates.getOrPut(src.id) { PadState() }
                        // add and remove return false when nothing changed, so repeated key-down
                        // events for a held button send nothing new to the core.
                        val changed = when (event.action) {
                            KeyEvent.ACTION_DOWN -> state.pressed.add(event.keyCode)
                            KeyEvent.ACTION_UP -> state.pressed.remove(event.keyCode)
                            else -> false
                        }
                        if (changed) {
                            ctrl.padOfDevice[src.id]?.let { pad ->
                                val out = ctrl.outputBuffer
                                state.writeTo(profile, out)
                                ctrl.output(pad, out)
                            }
                        }
                        consumed = true
                    }
                }
            }
            if (consumed) return true
        }
        val menuEvent = event.keyCode == KeyEvent.KEYCODE_BUTTON_MODE
                && AppUtils.isGamepad(event.device)
        if (menuEvent) {
            if (event.action == KeyEvent.ACTION_UP && !event.isCanceled) showMenu()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Only joystick ACTION_MOVE events from gamepads are routed, and only while the editor is
     * closed. Such events are consumed even when the device has no pad.
     */
    override fun dispatchGenericMotionEvent(ev: MotionEvent): Boolean {
        if (editorBar == null) {
            router?.let { ctrl ->
                val src = ev.device
                if (src != null && (ev.source and InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                    && AppUtils.isGamepad(src) && ev.actionMasked == MotionEvent.ACTION_MOVE
                ) {
                    val state = ctrl.padStates.getOrPut(src.id) { PadState() }
                    // Each slot index in state.axes is read as the axis id with that number, so
                    // slot 0 holds axis 0.
                    for (i in state.axes.indices) state.axes[i] = ev.getAxisValue(i)
                    ctrl.padOfDevice[src.id]?.let { pad ->
                        val profile = ctrl.profileFor(src)
                        val out = ctrl.outputBuffer
                        state.writeTo(profile, out)
                        ctrl.output(pad, out)
                    }
                    return true
                }
            }
        }
        return super.dispatchGenericMotionEvent(ev)
    }

    /**
     * Every device change runs the same full refresh, whatever the device id.
     */
    override fun onInputDeviceAdded(deviceId: Int) = onControllersChanged()
    override fun onInputDeviceRemoved(deviceId: Int) = onControllersChanged()
    override fun onInputDeviceChanged(deviceId: Int) = onControllersChanged()

    /**
     * Stops the pollers, closes any loading dialog, stops listening for devices and releases the
     * multicast lock before SDL is torn down.
     */
    public override fun onDestroy() {
        fpsHandler.removeCallbacks(fpsRunnable)
        fpsHandler.removeCallbacks(fatalRunnable)
        fpsHandler.removeCallbacks(rumbleRunnable)
        loadingDialog?.dialog?.dismiss()
        (getSystemService(INPUT_SERVICE) as InputManager)
            .unregisterInputDeviceListener(this)
        multicastLock?.release()
        super.onDestroy()
    }

    private val heldRunnable = HeldFrameWatcher(this)

    /**
     * A hidden, centered text line. The ticker is posted at once with the start time and a shared
     * LongRef for its state.
     */
    private fun setupShaderBuildLine() {
        val line = TextView(this).apply {
            visibility = View.GONE
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setShadowLayer(2f, 1f, 1f, Color.BLACK)
            setPadding(24, 12, 24, 12)
            setBackgroundColor(Color.argb(140, 0, 0, 0))
        }
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        mLayout?.addView(line, params)

        val start = SystemClock.uptimeMillis()
        val state = kotlin.jvm.internal.Ref.LongRef()
        fpsHandler.post(ShaderBuildTicker(this, state, line, start))
    }

    companion object {
        private const val TAG = "hakuX-native"
        private const val FPS_INTERVAL_MS = 500L

        private const val STATE_POLL_MS = 500L
        private const val HELD_POLL_MS = 30L
        private const val HELD_MAX_MS = 20_000L
        private const val LINES_RETRY_MS = 50L
        private const val RELAUNCH_COPY_MS = 1000L
        /**
         * Single-bit values, 1 through 128, so they can be combined with or.
         */
        private const val PAD_UP = 1
        private const val PAD_DOWN = 2
        private const val PAD_LEFT = 4
        private const val PAD_RIGHT = 8
        private const val PAD_START = 16
        private const val PAD_BACK = 32
        private const val PAD_LTHUMB = 64
        private const val PAD_RTHUMB = 128

        private const val FATAL_DRIVER = 1
        private const val FATAL_STATE = 3
        private const val FATAL_GPU_LOST = 4
        private const val FATAL_BOOT = 5
        private const val RUMBLE_INTERVAL_MS = 50L

        const val DEFAULT_SCALE = 1
        const val ASPECT_AUTO = "auto"
        const val UPSCALE_BILINEAR = "bilinear"
        const val UPSCALE_SGSR = "sgsr"
        const val PREF_SCALE = "render_scale"
        const val PREF_ASPECT = "aspect_ratio"
        const val PREF_FXAA = "fxaa"
        const val PREF_UPSCALE = "upscale_filter"
        const val PREF_PREBUILD_SHADERS = "prebuild_shaders"
        const val PREF_ASYNC_SHADERS = "async_shaders"
        const val PREF_SHOW_HITCHES = "show_hitches"
        const val PREF_UNCAP = "uncap_fps"

        const val EXTRA_DVD_URI = "dvdUri"
        const val EXTRA_LOADSTATE = "loadstate"
        const val EXTRA_RELAUNCH = "relaunch"
        const val EXTRA_RESTART = "restart"

        /**
         * The external functions are implemented in the native libraries named by getLibraries.
         */
        @JvmStatic external fun nativeSetOverlayPad(
            port: Int, buttons: Int,
            lx: Float, ly: Float, rx: Float, ry: Float, lt: Float, rt: Float,
        )
        /**
         * analog is the eight packed bytes built by the router callback in onCreate.
         */
        @JvmStatic external fun nativeSetPad(
            port: Int, buttons: Int, analog: Long,
            lx: Int, ly: Int, rx: Int, ry: Int,
        )
        /**
         * Receives the plugged-pad bitmask from syncPads, with bit 0 set for player 1.
         */
        @JvmStatic external fun nativeSetPads(mask: Int)
        @JvmStatic external fun nativeSetPaused(paused: Boolean)
        @JvmStatic external fun nativeGetFatal(): String?
        @JvmStatic external fun nativeGetHleHitches(): String?
        @JvmStatic external fun nativeSetCheat(index: Int, on: Boolean)
        @JvmStatic external fun nativeStatesAvailable(): Boolean
        @JvmStatic external fun nativeGpuBusyMs(): Int
        @JvmStatic external fun nativeGpuGap()
        @JvmStatic external fun nativeGetShaderBuild(): IntArray?
        @JvmStatic external fun nativeGetFrameStats(): FloatArray?
        @JvmStatic external fun nativeGetFrameShown(): Boolean
        @JvmStatic external fun nativeSaveState(path: String): String?
        @JvmStatic external fun nativeStateCheck(path: String): String?
        @JvmStatic external fun nativeGetFatalKind(): Int
        /**
         * Polled flags from the core. How they are acted on is decided by the pollers that read
         * them.
         */
        @JvmStatic external fun nativeGetQuit(): Boolean
        @JvmStatic external fun nativeGetRelaunch(): Boolean
        @JvmStatic external fun nativeGetRumble(index: Int): Int
        @JvmStatic external fun nativeTakeTwinConsole(): String?
        @JvmStatic external fun nativeTakeStateRequest(): String?
    }
}
