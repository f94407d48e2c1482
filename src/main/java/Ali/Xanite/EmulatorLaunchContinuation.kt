/*
 * Runs two coroutine bodies from one hand-built suspend-lambda class. taskType 0 prepares and
 * launches an emulator session on an activity, and taskType 10 checks a directory and stores it as
 * the save-game path. Before each suspend point the body records its resume position in label,
 * then passes the step to withIoContext or a DataStore edit and returns COROUTINE_SUSPENDED if
 * that step suspends. On resume, invokeSuspend runs again, rethrows any failure from the step, and
 * skips the steps below the saved label. slot1 and slot2 carry the inputs across suspensions, and
 * invoke/create copy them into a fresh instance for each call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package Ali.Xanite

import Ali.Xanite.green.R
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import emulator.EmulatorController
import library.GameLibraryRepo
import library.GameLibraryStore
import library.SaveGameDirEdit
import app.paths.AppPaths
import storage.XeniaStorage
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// withContext(Dispatchers.IO, block) called with the body's own continuation, as compiled
// coroutine code calls it: the result, or COROUTINE_SUSPENDED with the body resumed later.
private fun withIoContext(block: Any, completion: Continuation<Any?>): Any? =
    (suspend { withContext(Dispatchers.IO, block as suspend CoroutineScope.() -> Any?) }).startCoroutineUninterceptedOrReturn(completion)

// One suspend-lambda class serving several coroutine bodies; taskType selects the body.
class EmulatorLaunchContinuation : SuspendLambda, Function2<Any?, Any?, Any?> {
    // Resume position of the state machine: 0 on first entry, then the number written just before
    // the step that last suspended.
    @JvmField
    var label = 0

    // Picks the body: 0 runs the emulator launch, and any other value runs the save-directory
    // body. The path constructor always sets 10.
    @JvmField
    val taskType: Int

    // The game path for taskType 0, or the candidate save directory for taskType 10. It is fixed
    // at construction.
    @JvmField
    val slot2: Any?

    @JvmField
    var slot1: Any? = null

    // Generic constructor that stores first in slot1 and second in slot2 unchanged, for example
    // the activity and the game path for taskType 0.
    constructor(first: Any?, second: Any?, completion: Continuation<*>?, taskType: Int) : super(2, completion as Continuation<Any?>?) {
        this.taskType = taskType
        slot1 = first
        slot2 = second
    }

    // Save-directory constructor: the path goes to slot2 and the repository to slot1, which is the
    // opposite order from the parameters.
    constructor(path: String, repo: GameLibraryRepo, completion: Continuation<*>?) : super(2, completion as Continuation<Any?>?) {
        taskType = 10
        slot2 = path
        slot1 = repo
    }

    // Builds a new instance bound to the caller's continuation and starts it with a successful
    // Unit result, so this instance is never run itself.
    override fun invoke(value: Any?, completion: Any?): Any? {
        return (create(value, completion as Continuation<*>) as EmulatorLaunchContinuation).invokeSuspend(Result.success(Unit))
    }

    // taskType 0 copies both slots as they are. Every other type is rebuilt through the path
    // constructor, so the copy always has taskType 10.
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        when (taskType) {
            0 -> return EmulatorLaunchContinuation(slot1, slot2, completion, 0)
            else -> return EmulatorLaunchContinuation(slot2 as String, slot1 as GameLibraryRepo, completion)
        }
    }

    // Returns Unit or a Boolean when the body finishes, or COROUTINE_SUSPENDED while an IO step is
    // still pending.
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val unit = Unit
        val suspended = COROUTINE_SUSPENDED
        when (taskType) {
            0 -> {
                // The activity is read again from slot1 on every entry, because local variables do
                // not survive a suspension.
                val activity = slot1 as XeniaEmulatorActivity
                val mainHandler = activity.mainHandler
                val controller = activity.emulatorController
                val resumedAt = label
                // Labels 0 to 6 are the only positions this body ever saves, so any other value
                // means the continuation was resumed in an invalid state.
                if (resumedAt !in 0..6) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Rethrows the exception if the step that just resumed this body failed, before
                // any later step runs.
                result.getOrThrow()

                // Each preparation step runs on the IO dispatcher; a resumed run skips the steps already done
                if (resumedAt <= 1) {
                    // On a first run this comes straight from the IO step. After a suspension at
                    // label 1 it is the value the resume delivered.
                    val driverOk: Any?
                    if (resumedAt == 0) {
                        label = 1
                        driverOk = withIoContext(EmulatorStartupCoroutine(activity, null, 3), this)
                        if (driverOk === suspended) return suspended
                    } else {
                        driverOk = result.getOrThrow()
                    }
                    // Launching needs both a true result from the driver step and Vulkan
                    // information in XeniaStorage. If either is missing, the user sees a toast and
                    // the activity closes with no further steps.
                    if (!(driverOk as Boolean) || XeniaStorage.vulkanInfo == null) {
                        Toast.makeText(activity, R.string.xenia_no_vulkan, Toast.LENGTH_LONG).show()
                        activity.finish()
                        return unit
                    }
                    label = 2
                    // Only completion matters here: the step's return value is discarded before
                    // the body moves on.
                    if (withIoContext(ResumeLambda(2, null, 0), this) === suspended) return suspended
                }

                // ── All-files permission check (Android 11+) ──────────────────────────
                if (resumedAt <= 2) {
                    val sdkInt = Build.VERSION.SDK_INT
                    // On Android 11 and later, launching stops unless the app holds all-files
                    // access.
                    if (sdkInt >= Build.VERSION_CODES.R && !(sdkInt >= Build.VERSION_CODES.R && Environment.isExternalStorageManager())) {
                        Toast.makeText(activity, R.string.xenia_needs_all_files, Toast.LENGTH_LONG).show()

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // First tries the per-app all-files settings screen, addressed by this
                            // package's name.
                            val allFilesIntent = Intent(
                                Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                Uri.fromParts("package", activity.packageName, null)
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            try {
                                activity.startActivity(allFilesIntent)
                            } catch (_: ActivityNotFoundException) {
                                // If no activity handles the per-app screen, falls back to the
                                // general all-files list. Any failure there is ignored.
                                val fallback = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                try { activity.startActivity(fallback) } catch (_: Throwable) { }
                            }
                        }
                        // The activity closes whether or not a settings screen opened, so the user
                        // has to launch the game again after granting access.
                        activity.finish()
                        return unit
                    }
                    label = 3
                    if (withIoContext(ResumeLambda(2, null, 0), this) === suspended) return suspended
                }
                if (resumedAt <= 3) {
                    label = 4
                    // Steps 4 to 6 run three startup tasks on IO one after another. The task index
                    // passed to each is 0, 1 and 2 in turn.
                    if (withIoContext(EmulatorStartupCoroutine(activity, null, 0), this) === suspended) return suspended
                }
                if (resumedAt <= 4) {
                    label = 5
                    if (withIoContext(EmulatorStartupCoroutine(activity, null, 1), this) === suspended) return suspended
                }
                if (resumedAt <= 5) {
                    label = 6
                    if (withIoContext(EmulatorStartupCoroutine(activity, null, 2), this) === suspended) return suspended
                }

                // ── Native emulator setup ─────────────────────────────────────────────
                val absPath = slot2 as String
                // Native setup runs only after every IO step has finished. It receives the
                // activity first and then the game path from slot2.
                EmulatorController.getInstance().setup_context(activity)
                EmulatorController.getInstance().setup_game_path(absPath)

                // Storage, config and the appended log file all resolve under the app base
                // directory.
                val launchArgs = arrayOf(
                    "--storage_root=${AppPaths.getBaseDir().absolutePath}",
                    "--config=${AppPaths.getMainConfigFile().absolutePath}",
                    "--log_file=${AppPaths.getBaseDir().absolutePath}/xe.log",
                    "--log_append=true"
                )
                EmulatorController.getInstance().setup_launch_args(launchArgs)

                EmulatorController.getInstance().setup_uri_info_list_file(
                    File(AppPaths.getBaseDir(), "uri_info_list.json").absolutePath
                )

                // Build the surface view and game frame
                val gameFrame = FrameLayout(activity)
                // The surface can take focus, including in touch mode, and the activity receives
                // its surface lifecycle callbacks.
                val surfaceView = SurfaceView(activity).apply {
                    isFocusable = true
                    isFocusableInTouchMode = true
                    holder.addCallback(activity)
                }
                // The surface fills the frame.
                gameFrame.addView(surfaceView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

                // On-screen controller overlay
                val prefs = activity.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE)
                val gamepad = GamepadView(activity).apply {
                    layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    // Opacity is clamped to 0.25–1.0, so a stored 0.1 becomes 0.25 and the overlay
                    // never disappears. Scale is passed through unclamped.
                    alpha = prefs.getFloat("setting_controller_opacity", 0.85f).coerceIn(0.25f, 1.0f)
                    scaleFactor = prefs.getFloat("setting_controller_scale", 1.0f)
                    vibrationEnabled = prefs.getBoolean("setting_vibration", true)
                    setX360Layout(true)
                }
                // Gamepad input goes to the activity's emulator controller through this listener.
                // The listener is also kept on the activity below.
                val inputListener = ControllerInputListener(controller).also { gamepad.controllerListener = it }
                gamepad.setOnMenuButtonTapped(EmulatorMenuAction(activity, 4))
                gameFrame.addView(gamepad)

                // Performance HUD or simple FPS overlay
                if (activity.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).getBoolean("perf_hud", true)) {
                    val hud = PerfHud(activity, EmulatorMenuAction(activity, 5))
                    val hudParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                        // Top-centre placement with an 8 dp margin.
                        topMargin = activity.dpToPx(8)
                    }
                    gameFrame.addView(hud.hudView, hudParams)
                    hud.hudView.visibility = View.VISIBLE
                    // Removing any queued sampler before posting keeps exactly one sampling loop
                    // running.
                    hud.handler.removeCallbacks(hud.sampler)
                    hud.handler.post(hud.sampler)
                    activity.perfHud = hud
                } else if (prefs.getBoolean("show_fps", false)) {
                    val fpsView = TextView(activity).apply {
                        setTextColor(Color.WHITE)
                        // White text with an opaque black shadow stays readable on any frame.
                        setShadowLayer(4f, 0f, 0f, Color.BLACK)
                        textSize = 14f
                        setPadding(
                            activity.dpToPx(10), activity.dpToPx(6),
                            activity.dpToPx(10), activity.dpToPx(6)
                        )
                        // The label starts at 0 until the deferred updater replaces it.
                        text = activity.getString(R.string.fps_overlay_label, 0)
                    }
                    val fpsParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        gravity = Gravity.TOP or Gravity.START
                    }
                    fpsView.layoutParams = fpsParams
                    gameFrame.addView(fpsView)
                    // fpsLabel is only set in this branch. That is what gates the deferred post
                    // below.
                    activity.fpsLabel = fpsView
                }

                // ── Swap to game frame and wire remaining state ───────────────────────
                activity.setContentView(gameFrame)
                activity.rootLayout    = gameFrame
                activity.gamepadView     = gamepad
                activity.controllerInput       = inputListener

                // The system touch slop sizes the swipe-up gesture that opens the menu through
                // EmulatorMenuAction type 0.
                val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop.toFloat()
                activity.swipeDetector = SwipeUpGestureRecognizer(
                    DeferredSizeSupplier(activity, touchSlop, 1),
                    ScaledValueSupplier(1, touchSlop),
                    SwipeStartZone(activity, 1),
                    EmulatorMenuAction(activity, 0)
                )

                // The prompt poller first runs 250 ms after launch. The FPS updater starts after
                // one second, and only when the FPS label exists.
                mainHandler.postDelayed(activity.promptPoller, 250L)
                if (activity.fpsLabel != null) {
                    mainHandler.postDelayed(activity.fpsUpdater, 1000L)
                }

                // The launch body completes with Unit once the UI is in place.
                return unit
            }
            else -> {
                val repo = slot1 as GameLibraryRepo
                val path = slot2 as String
                // Only labels 0 and 1 are valid here. Label 1 means the DataStore edit suspended
                // and has now resumed.
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // After resuming, a failed edit is rethrown here. Otherwise the body falls
                    // through to return true.
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val file = File(path)
                    // A path counts as usable only if it is a directory whose listing can be read.
                    // For example, a missing path or a plain file is logged and the body returns
                    // false without writing anything.
                    if (!file.isDirectory || file.listFiles() == null) {
                        Log.w("GameLibraryRepo", "saveGameDirPath rejected (not a readable dir): $path")
                        return false
                    }
                    val owner = repo.store
                    // The label is set before the edit starts, so a suspended edit resumes into
                    // the step-1 branch.
                    label = 1
                    val store = GameLibraryStore.dataStore(owner.context)
                    val edit = SaveGameDirEdit(owner, path, null)
                    // The DataStore edit runs with this body as its continuation, so resuming
                    // after the write re-enters invokeSuspend.
                    val updated = (suspend { store.edit(edit as suspend (MutablePreferences) -> Unit) }).startCoroutineUninterceptedOrReturn(this)
                    // Suspends exactly when the edit suspended. A synchronous finish falls through
                    // to return true.
                    if ((if (updated === suspended) updated else unit) === suspended) {
                        return suspended
                    }
                }
                // True means the path passed validation and the DataStore edit finished without
                // throwing.
                return true
            }
        }
    }
}
