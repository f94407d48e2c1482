package Ali.Xanite

import Ali.Xanite.green.R
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import emulator.EmulatorController
import library.GameLibraryStore
import library.SaveGameDirEdit
import storage.XeniaStorage
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

// One suspend-lambda class serving several coroutine bodies; taskType selects the body.
class EmulatorLaunchContinuation : y3.h_2, f4.p_2 {
    @JvmField
    var label = 0

    @JvmField
    val taskType: Int

    @JvmField
    val slot2: Any?

    @JvmField
    var slot1: Any? = null

    constructor(block: f4.p_2, completion: w3.d_2?) : super(2, completion) {
        taskType = 1
        slot2 = block as y3.h_2
    }

    constructor(block: f4.p_2, source: y0.c_2, completion: w3.d_2?) : super(2, completion) {
        taskType = 8
        slot1 = block as y3.h_2
        slot2 = source
    }

    constructor(first: Any?, second: Any?, completion: w3.d_2?, taskType: Int) : super(2, completion) {
        this.taskType = taskType
        slot1 = first
        slot2 = second
    }

    constructor(captured: Any?, completion: w3.d_2?, taskType: Int) : super(2, completion) {
        this.taskType = taskType
        slot2 = captured
    }

    /**
     * Unlike the other constructors, the path goes in slot2 and the repo in slot1.
     */
    constructor(path: String, repo: b2.l_2, completion: w3.d_2?) : super(2, completion) {
        taskType = 10
        slot2 = path
        slot1 = repo
    }

    override fun e(value: Any?, completion: Any?): Any? {
        // A fresh instance is built from the captured slots and started with unit, so this
        // instance's label is never advanced.
        return (j(value, completion as w3.d_2) as EmulatorLaunchContinuation).l(r3.j.a)
    }

    /**
     * This copies the captured slots into a new instance. For types 1, 2 and 4 to 7, the
     * invocation argument becomes slot1.
     */
    override fun j(value: Any?, completion: w3.d_2): w3.d_2 {
        when (taskType) {
            0 -> return EmulatorLaunchContinuation(slot1, slot2, completion, 0)
            1 -> {
                val continuation = EmulatorLaunchContinuation(slot2 as f4.p_2, completion)
                continuation.slot1 = value
                return continuation
            }
            2, 4, 5, 6, 7 -> {
                val continuation = EmulatorLaunchContinuation(slot2, completion, taskType)
                continuation.slot1 = value
                return continuation
            }
            3 -> return EmulatorLaunchContinuation(slot1, slot2, completion, 3)
            8 -> return EmulatorLaunchContinuation(slot1 as f4.p_2, slot2 as y0.c_2, completion)
            9 -> return EmulatorLaunchContinuation(slot2, completion, 9)
            else -> return EmulatorLaunchContinuation(slot2 as String, slot1 as b2.l_2, completion)
        }
    }

    override fun l(result: Any?): Any? {
        val unit = r3.j.a
        val suspended = x3.a_2.COROUTINE_SUSPENDED
        when (taskType) {
            0 -> {
                val activity = slot1 as XeniaEmulatorActivity
                val mainHandler = activity.mainHandler
                val controller = activity.emulatorController
                val resumedAt = label
                // The label is read once into resumedAt. Each step below sets label before it
                // suspends, so a resumed call falls through the `<=` blocks and skips every step
                // that already finished. For example, resuming with label 4 skips the first three
                // blocks and starts the step that sets label 5. A value outside 0..6 means this
                // body was resumed without being started.
                if (resumedAt !in 0..6) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                p5.d_2.V(result)

                // Each preparation step runs on the IO dispatcher; a resumed run skips the steps already done
                if (resumedAt <= 1) {
                    val driverOk: Any?
                    if (resumedAt == 0) {
                        label = 1
                        driverOk = q4.x_2.r(q4.e0_2.b, ActivityIoTask(activity, null, 3), this)
                        if (driverOk === suspended) return suspended
                    } else {
                        // When resuming from label 1, the result is the Boolean returned by the
                        // driver check, so it is not run again.
                        driverOk = result
                    }
                    // A false check or a missing vulkanInfo ends the launch here. None of the
                    // later steps run.
                    if (!(driverOk as Boolean) || XeniaStorage.vulkanInfo == null) {
                        Toast.makeText(activity, R.string.xenia_no_vulkan, Toast.LENGTH_LONG).show()
                        activity.finish()
                        return unit
                    }
                    label = 2
                    if (q4.x_2.r(q4.e0_2.b, PostVulkanCheckTask(2, null, 0), this) === suspended) return suspended
                }

                // ── All-files permission check (Android 11+) ──────────────────────────
                if (resumedAt <= 2) {
                    val sdkInt = Build.VERSION.SDK_INT
                    // Below API 30 this check is skipped entirely. On 30 and above, missing
                    // all-files access always ends in finish(), so the user has to relaunch after
                    // granting it.
                    if (sdkInt >= 30 && !(sdkInt >= 30 && Environment.isExternalStorageManager())) {
                        Toast.makeText(activity, R.string.xenia_needs_all_files, Toast.LENGTH_LONG).show()

                        if (Build.VERSION.SDK_INT >= 30) {
                            val allFilesIntent = Intent(
                                Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                Uri.fromParts("package", activity.packageName, null)
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // The app-specific settings screen is tried first. If no activity
                            // handles it, the general all-files list is the fallback.
                            try {
                                activity.startActivity(allFilesIntent)
                            } catch (_: ActivityNotFoundException) {
                                val fallback = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                // Any Throwable from the fallback is caught, so finish() below
                                // still runs.
                                try { activity.startActivity(fallback) } catch (t: Throwable) { p5.d_2.m(t) }
                            }
                        }
                        activity.finish()
                        return unit
                    }
                    label = 3
                    if (q4.x_2.r(q4.e0_2.b, PostPermissionTask(2, null, 0), this) === suspended) return suspended
                }
                if (resumedAt <= 3) {
                    label = 4
                    if (q4.x_2.r(q4.e0_2.b, ActivityIoTask(activity, null, 0), this) === suspended) return suspended
                }
                if (resumedAt <= 4) {
                    label = 5
                    if (q4.x_2.r(q4.e0_2.b, ActivityIoTask(activity, null, 1), this) === suspended) return suspended
                }
                if (resumedAt <= 5) {
                    label = 6
                    if (q4.x_2.r(q4.e0_2.b, ActivityIoTask(activity, null, 2), this) === suspended) return suspended
                }

                // ── Native emulator setup ─────────────────────────────────────────────
                val absPath = slot2 as String
                // All native setup finishes before the SurfaceView exists. The holder callback
                // therefore cannot fire before the paths and arguments are set.
                EmulatorController.nativeLib().setup_context(activity)
                EmulatorController.nativeLib().setup_game_path(absPath)

                // Logs go to xe.log under the storage root and are appended to across runs.
                val launchArgs = arrayOf(
                    "--storage_root=${XeniaStorage.storageRoot().absolutePath}",
                    "--config=${XeniaStorage.configFile().absolutePath}",
                    "--log_file=${XeniaStorage.storageRoot().absolutePath}/xe.log",
                    "--log_append=true"
                )
                EmulatorController.nativeLib().setup_launch_args(launchArgs)

                EmulatorController.nativeLib().setup_uri_info_list_file(
                    File(XeniaStorage.storageRoot(), "uri_info_list.json").absolutePath
                )

                // Build the surface view and game frame
                val gameFrame = FrameLayout(activity)
                val surfaceView = SurfaceView(activity).apply {
                    isFocusable = true
                    isFocusableInTouchMode = true
                    // The activity itself receives the surface lifecycle callbacks.
                    holder.addCallback(activity)
                }
                // -1 is MATCH_PARENT, so the surface fills the frame.
                gameFrame.addView(surfaceView, FrameLayout.LayoutParams(-1, -1))

                // On-screen controller overlay
                val prefs = activity.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE)
                val loadingOverlay = GamepadView(activity).apply {
                    layoutParams = FrameLayout.LayoutParams(-1, -1)
                    alpha = a.a_2.l(prefs.getFloat("setting_controller_opacity", 0.85f), 0.25f, 1.0f)
                    scaleFactor = prefs.getFloat("setting_controller_scale", 1.0f)
                    vibrationEnabled = prefs.getBoolean("setting_vibration", true)
                    setX360Layout(true)
                }
                val controlsHider = ControllerInputListener(controller).also { loadingOverlay.controllerListener = it }
                loadingOverlay.setOnMenuButtonTapped(ActivityAction(activity, 4))
                // The overlay is added after the surface, so it draws on top of it.
                gameFrame.addView(loadingOverlay)

                // Performance HUD or simple FPS overlay
                if (activity.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).getBoolean("perf_hud", true)) {
                    val hider = OverlayHider(activity, ActivityAction(activity, 5))
                    // -2 is WRAP_CONTENT.
                    val hudParams = FrameLayout.LayoutParams(-2, -2).apply {
                        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                        topMargin = activity.dpToPx(8)
                    }
                    gameFrame.addView(hider.hudView, hudParams)
                    hider.hudView.visibility = View.VISIBLE
                    // Removing the sampler before posting it keeps exactly one sampling callback
                    // queued.
                    hider.handler.removeCallbacks(hider.sampler)
                    hider.handler.post(hider.sampler)
                    activity.overlayHider = hider
                } else if (prefs.getBoolean("show_fps", false)) {
                    val fpsView = TextView(activity).apply {
                        setTextColor(-1)
                        // Text is white (-1) with an opaque black (0xFF000000) shadow so it stays
                        // readable on any frame.
                        setShadowLayer(4f, 0f, 0f, -16777216)
                        textSize = 14f
                        setPadding(
                            activity.dpToPx(10), activity.dpToPx(6),
                            activity.dpToPx(10), activity.dpToPx(6)
                        )
                        // The label starts at 0 until the first update.
                        text = activity.getString(R.string.fps_overlay_label, 0)
                    }
                    val fpsParams = FrameLayout.LayoutParams(-2, -2).apply {
                        gravity = Gravity.TOP or Gravity.START
                    }
                    fpsView.layoutParams = fpsParams
                    gameFrame.addView(fpsView)
                    // statusText is only set in this branch. That is what gates the deferred post
                    // below.
                    activity.statusText = fpsView
                }

                // ── Swap to game frame and wire remaining state ───────────────────────
                activity.setContentView(gameFrame)
                activity.rootLayout    = gameFrame
                activity.loadingState     = loadingOverlay
                activity.touchControlsManager       = controlsHider

                // Touch slop is the system distance a touch must move before it counts as a swipe.
                // It is passed to the detector as a float.
                val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop.toFloat()
                activity.swipeDetector = SwipeGestureDetector(
                    ActivityFloatSupplier(activity, touchSlop, 1),
                    ScaledValueSupplier(1, touchSlop),
                    ActivityStateSupplier(activity, 1),
                    ActivityAction(activity, 0)
                )

                // This cancel runs 250 ms after the frame is shown.
                mainHandler.postDelayed(activity.delayedCancelRunnable, 250L)
                if (activity.statusText != null) {
                    // This only runs when the FPS label exists, one second after launch.
                    mainHandler.postDelayed(activity.deferredRunnable, 1000L)
                }

                return unit
            }
            1 -> {
                val step = label
                val edited: Any?
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    p5.d_2.V(result)
                    edited = result
                } else {
                    p5.d_2.V(result)
                    val prefs = slot1 as c1.b_2
                    val transform = slot2 as f4.p_2
                    label = 1
                    edited = transform.e(prefs, this)
                    if (edited === suspended) {
                        return suspended
                    }
                }
                val mutablePrefs = edited as c1.b_2
                // The flag on the edited value is set once the transform has finished, including
                // after a resume.
                mutablePrefs.b.a.set(true)
                return mutablePrefs
            }
            2 -> {
                val step = label
                var out: Any? = suspended
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    out = slot1
                    p5.d_2.V(result)
                } else {
                    p5.d_2.V(result)
                    val source = slot1 as c1.b_2
                    // Editable copy of the current preferences, handed to the transform
                    val prefs = c1.b_2(s3.u_2.S(source.a()), false)
                    val transform = slot2 as f4.p_2
                    // The copy is kept in slot1, so the label 1 resume returns the same object.
                    slot1 = prefs
                    label = 1
                    transform.e(prefs, this)
                    if (unit !== suspended) {
                        out = prefs
                    }
                }
                return out
            }
            3 -> {
                val loader = slot1 as c2.i
                val step = label
                val out: Any?
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    p5.d_2.V(result)
                    out = result
                } else {
                    p5.d_2.V(result)
                    val request = slot2 as m2.j
                    label = 1
                    out = c2.i.a(loader, request, this)
                    if (out === suspended) {
                        return suspended
                    }
                }
                return out
            }
            4 -> {
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    p5.d_2.V(result)
                } else {
                    p5.d_2.V(result)
                    val scope = slot1 as s4.p_2
                    val source = slot2 as u4.e_2
                    label = 1
                    if (source.a(scope, this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            5 -> {
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    p5.d_2.V(result)
                } else {
                    p5.d_2.V(result)
                    val collector = slot1 as t4.g_2
                    val source = slot2 as u4.f_2
                    label = 1
                    if (source.e(collector, this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            6 -> {
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    p5.d_2.V(result)
                } else {
                    p5.d_2.V(result)
                    val value = slot1
                    val collector = slot2 as t4.g_2
                    label = 1
                    if (collector.b(value, this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            7 -> {
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    p5.d_2.V(result)
                } else {
                    p5.d_2.V(result)
                    val key = slot1 as y0.i
                    val n = slot2 as List<*>
                    label = 1
                    if (p5.l_2.a(n, key, this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            8 -> {
                val step = label
                val out: Any?
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    p5.d_2.V(result)
                    out = result
                } else {
                    p5.d_2.V(result)
                    val block = slot1 as f4.p_2
                    val value = (slot2 as y0.c_2).b
                    label = 1
                    // The block's result is returned unchanged, so COROUTINE_SUSPENDED passes
                    // straight up when the block suspends.
                    out = block.e(value, this)
                }
                return out
            }
            9 -> {
                val actor = slot2 as b2.l_2
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        if (step != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        p5.d_2.V(result)
                    } else {
                        // At label 1 the result is the message taken from the channel. The
                        // consumer is read back from slot1 because it was saved there before
                        // suspending.
                        val consumer = slot1 as f4.p_2
                        p5.d_2.V(result)
                        // slot1 is cleared before the consumer runs, so the consumer is not held
                        // across its own suspension.
                        slot1 = null
                        label = 2
                        if (consumer.e(result, this) === suspended) {
                            return suspended
                        }
                    }
                    // The counter reaching zero ends the loop. Otherwise the next message is
                    // taken.
                    if (((actor.d as r0.c_2).c as AtomicInteger).decrementAndGet() == 0) {
                        return unit
                    }
                } else {
                    p5.d_2.V(result)
                    // The counter must be positive on entry. The loop handles one message per
                    // decrement and stops when it reaches zero.
                    if (((actor.d as r0.c_2).c as AtomicInteger).get() <= 0) {
                        throw IllegalStateException("Check failed.")
                    }
                }
                // Take the next queued message, suspending until one arrives, and hand it to the consumer
                nextMessage@ while (true) {
                    q4.x_2.c((actor.a as q4.v_2).h())
                    val consumer = actor.b as f4.p_2
                    val channel = actor.c as s4.c_2
                    // The consumer is kept in slot1 while waiting for a message, because the label
                    // 1 resume path needs it.
                    slot1 = consumer
                    label = 1
                    val sendersCounter = s4.c_2.c
                    val receiversCounter = s4.c_2.d
                    val receiveSegment = s4.c_2.h
                    var segment = receiveSegment.get(channel) as s4.k_2
                    // Each pass claims a new receive index. Leaving this loop means no element was
                    // received, and the exception from channel.o() is thrown after it.
                    while (!channel.s(sendersCounter.get(channel), true)) {
                        val receiveIndex = receiversCounter.getAndIncrement(channel)
                        val segmentSize = s4.e_2.b
                        val segmentId = receiveIndex / segmentSize
                        // For a segment size S, index i lives in segment i / S at cell i % S. For
                        // example, S = 32 and i = 70 give segment 2, cell 6.
                        val cellIndex = (receiveIndex % segmentSize).toInt()
                        if (segment.c != segmentId) {
                            // A null from m means that segment cannot be used, so the loop claims
                            // a fresh index instead.
                            val found = channel.m(segmentId, segment) ?: continue
                            segment = found
                        }
                        var element = channel.A(segment, cellIndex, receiveIndex, null)
                        val suspendMarker = s4.e_2.m
                        if (element === suspendMarker) {
                            throw IllegalStateException("unexpected")
                        }
                        val failedMarker = s4.e_2.o
                        if (element === failedMarker) {
                            if (receiveIndex < channel.q()) {
                                segment.a()
                            }
                            // A failed cell gives up this index and tries the next one. It is
                            // never retried.
                            continue
                        }
                        if (element === s4.e_2.n) {
                            val waiter = q4.x_2.g(a.a_2.C(this))
                            try {
                                val retried = channel.A(segment, cellIndex, receiveIndex, waiter)
                                if (retried === suspendMarker) {
                                    waiter.a(segment, cellIndex)
                                } else if (retried === failedMarker) {
                                    if (receiveIndex < channel.q()) {
                                        segment.a()
                                    }
                                    var current = receiveSegment.get(channel) as s4.k_2
                                    while (true) {
                                        if (channel.s(sendersCounter.get(channel), true)) {
                                            waiter.i(p5.d_2.m(channel.o()))
                                            break
                                        }
                                        val nextIndex = receiversCounter.getAndIncrement(channel)
                                        val nextSegmentSize = s4.e_2.b
                                        val nextSegmentId = nextIndex / nextSegmentSize
                                        val nextCellIndex = (nextIndex % nextSegmentSize).toInt()
                                        val nextSegment: s4.k_2
                                        if (current.c != nextSegmentId) {
                                            nextSegment = channel.m(nextSegmentId, current) ?: continue
                                        } else {
                                            nextSegment = current
                                        }
                                        val next = channel.A(nextSegment, nextCellIndex, nextIndex, waiter)
                                        if (next === s4.e_2.m) {
                                            waiter.a(nextSegment, nextCellIndex)
                                            break
                                        }
                                        if (next !== s4.e_2.o) {
                                            if (next === s4.e_2.n) {
                                                throw IllegalStateException("unexpected")
                                            }
                                            nextSegment.a()
                                            waiter.m(next, null)
                                            break
                                        }
                                        if (nextIndex < channel.q()) {
                                            nextSegment.a()
                                        }
                                        current = nextSegment
                                    }
                                } else {
                                    segment.a()
                                    waiter.m(retried, null)
                                }
                            } catch (e: Throwable) {
                                waiter.C()
                                throw e
                            }
                            element = waiter.u()
                        } else {
                            segment.a()
                        }
                        // waiter.u() may return COROUTINE_SUSPENDED. In that case the body resumes
                        // at label 1, and the result is the received message.
                        if (element === suspended) {
                            return suspended
                        }
                        slot1 = null
                        label = 2
                        if (consumer.e(element, this) === suspended) {
                            return suspended
                        }
                        if (((actor.d as r0.c_2).c as AtomicInteger).decrementAndGet() == 0) {
                            return unit
                        }
                        continue@nextMessage
                    }
                    throw channel.o()
                }
            }
            else -> {
                val repo = slot1 as b2.l_2
                val path = slot2 as String
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    p5.d_2.V(result)
                } else {
                    p5.d_2.V(result)
                    val file = File(path)
                    // A path that is not a directory, or whose listing fails, is rejected with
                    // false and nothing is stored.
                    if (!file.isDirectory || file.listFiles() == null) {
                        Log.w("GameLibraryRepo", "saveGameDirPath rejected (not a readable dir): $path")
                        return false
                    }
                    val owner = repo.a as c2.f_2
                    // label is set before the store call, so a suspension resumes at label 1 and
                    // returns true.
                    label = 1
                    val store = GameLibraryStore.dataStore(owner.b as Context)
                    val edit = SaveGameDirEdit(owner, path, null)
                    // The edit runs as a task 2 body, so it receives an editable copy of the
                    // stored preferences.
                    val updated = store.m(EmulatorLaunchContinuation(edit, null, 2), this)
                    // Any non-suspended result counts as done.
                    if ((if (updated === suspended) updated else unit) === suspended) {
                        return suspended
                    }
                }
                return true
            }
        }
    }
}
