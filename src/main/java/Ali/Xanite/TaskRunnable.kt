/*
 * Runs one of eleven small jobs, picked by the integer kind, with the three untyped slots target,
 * extra and argument cast to whatever that job needs. Some jobs come in pairs: kind 3 works off
 * the UI thread and posts a kind 4 TaskRunnable through runOnUiThread, and kind 8 posts kind 9 the
 * same way, so both sides of a pair must agree on which slot holds what. Kind 0 claims a license
 * over HTTP, stores it and delivers one resulting state to a sink. The other kinds update the game
 * library, dashboard import, snapshot, GPU driver, network-check and controller state. A kind
 * outside 0 to 10 matches no branch and does nothing.
 */
package Ali.Xanite

import Ali.Xanite.green.R
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ThreadPoolExecutor
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import fenlefen.compose.UPnPCheck
import fenlefen.compose.XeHttp

/**
 * Runnable that performs one of several small background or UI tasks, selected by [kind].
 */
class TaskRunnable(
    @JvmField val target: Any?,
    @JvmField val extra: Any?,
    @JvmField val argument: Any?,
    @JvmField val kind: Int
) : Runnable {

    /**
     * Stores text in the argument slot and extra in the extra slot. Because a View is a
     * KeyEvent.Callback, a call such as (TextView, String, View, kind) resolves to this more
     * specific constructor rather than the primary one.
     */
    constructor(callback: KeyEvent.Callback?, text: String?, extra: Any?, kind: Int) :
        this(callback, extra, text, kind)

    /**
     * The generic casts below are unchecked, so a wrongly typed slot may only fail later, when its
     * value is first used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // There is no else branch, so an unknown kind is silently ignored.
        when (kind) {
            // Kind 0 does blocking network and file work, so it must not run on the main thread,
            // where Android rejects network calls.
            0 -> {
                val context = target as Context
                val sink = extra as ActivationSink
                val state = argument as String

                // A null hardware id ends the job before any request is made.
                val hwid = LicenseNative.getHwid(context)
                if (hwid == null) {
                    sink.deliver(ErrorState("hwid"))
                } else {
                    val body = JSONObject().put("state", state).put("hwid", hwid)
                    val executor = BackgroundExecutor.EXECUTOR
                    // Every path through this block, including thrown exceptions, produces exactly
                    // one ClaimOutcome.
                    val outcome: ClaimOutcome = run {
                        val baseUrl = ActivationGatewayActivity.serverUrl()
                        if (baseUrl.isBlank()) {
                            ErrorResult("not_configured")
                        } else {
                            var connection: HttpURLConnection? = null
                            try {
                                // Trailing slashes are stripped first, so both "base/" and
                                // "base//" lead to "base/api/activate/claim".
                                val claimUrl = baseUrl.trimEnd('/') + "/api/activate/claim"
                                connection = URL(claimUrl).openConnection() as HttpURLConnection
                                connection.requestMethod = "POST"
                                // Connect and read each wait at most 20 000 ms; a stalled server
                                // then fails with an IOException and is reported as "network".
                                connection.connectTimeout = 20_000
                                connection.readTimeout = 20_000
                                connection.doOutput = true
                                connection.setRequestProperty("Content-Type", "application/json")
                                connection.setRequestProperty("Accept", "application/json")
                                // The body is written as UTF-8 JSON and the stream is closed by
                                // use before responseCode sends the request and reads the status.
                                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                                val code = connection.responseCode
                                // For a status outside 2xx the error stream is read instead; it
                                // may be null, and the safe calls turn that into an empty body.
                                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                                val raw = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
                                // For example, 204 with an empty body gives OkResult with an empty
                                // object, 403 gives DeniedState, and 503 gives
                                // ErrorResult("http_503"). A 2xx body that is not JSON throws here
                                // and is reported as "unexpected".
                                when (code) {
                                    in 200..299 -> OkResult(if (raw.isBlank()) JSONObject() else JSONObject(raw))
                                    in 400..499 -> {
                                        // A 4xx body that is not JSON, or that has no reason
                                        // field, falls back to "denied".
                                        val reason = runCatching {
                                            JSONObject(raw).optString("reason", "denied")
                                        }.getOrDefault("denied")
                                        DeniedState(reason)
                                    }
                                    else -> ErrorResult("http_$code")
                                }
                            } catch (error: IOException) {
                                // IOException covers failed connects, timeouts and broken streams.
                                Log.w("ActivationClient", "activation request failed", error)
                                ErrorResult("network")
                            } catch (error: Throwable) {
                                // Any other Throwable, such as a JSON parse error on a 2xx body,
                                // is reported as "unexpected".
                                Log.w("ActivationClient", "activation request failed", error)
                                ErrorResult("unexpected")
                            } finally {
                                // This runs on every path, including when the when expression
                                // returns a value.
                                connection?.disconnect()
                            }
                        }
                    }
                    // A denial becomes RetryState with the server's reason, and a transport error
                    // becomes ErrorState with its cause.
                    val next = when (outcome) {
                        is OkResult -> {
                            // A missing "license" key yields "", which is treated the same as an
                            // empty value.
                            val license = outcome.json.optString("license", "")
                            if (license.isEmpty()) {
                                ErrorState("empty_license")
                            } else {
                                // Malformed Base64 throws, and runCatching turns that into null.
                                val bytes = runCatching {
                                    Base64.decode(license, Base64.DEFAULT)
                                }.getOrNull()
                                if (bytes == null) {
                                    ErrorState("bad_license_encoding")
                                } else {
                                    // The bytes go to a temp file, the old license.bin is deleted,
                                    // and the temp file is renamed into place. A false result from
                                    // renameTo or any exception counts as a failed write.
                                    val wrote = runCatching {
                                        val finalFile = File(context.filesDir, "license.bin")
                                        val temp = File(context.filesDir, "license.bin.tmp")
                                        temp.writeBytes(bytes)
                                        if (finalFile.exists()) finalFile.delete()
                                        temp.renameTo(finalFile)
                                    }.getOrDefault(false)
                                    if (!wrote) {
                                        ErrorState("write_failed")
                                    } else if (LicenseNative.b(context) == 0) {
                                        ActivatedState
                                    } else {
                                        // On any other result both files are removed so the
                                        // rejected license is not kept; errors while deleting are
                                        // ignored.
                                        runCatching { File(context.filesDir, "license.bin").delete() }
                                        runCatching { File(context.filesDir, "license.bin.tmp").delete() }
                                        ErrorState("rejected_by_core")
                                    }
                                }
                            }
                        }
                        is DeniedState -> RetryState(outcome.reason)
                        is ErrorResult -> ErrorState(outcome.cause)
                    }
                    // Each kind 0 run delivers exactly one state, either here or at the hwid
                    // check.
                    sink.deliver(next)
                }
            }
            // Kind 1 ends a conversion and touches views, so it must run on the UI thread.
            1 -> {
                val activity = target as GameLibraryActivity
                // A null argument means success; a non-null one is the error text shown in the
                // failure toast.
                val discErr = argument as String?
                val label = extra as String
                activity.isConverting = false
                activity.convertProgressBar.visibility = View.GONE
                activity.convertProgressBar.progress = 0
                activity.setLoadingState(activity.getString(R.string.library_loading_games), false)
                // The game list is refreshed on both outcomes, but refreshLibrary runs only on
                // success.
                activity.refreshGameList()
                if (discErr == null) {
                    Toast.makeText(activity, activity.getString(R.string.library_convert_success, label), Toast.LENGTH_LONG).show()
                    activity.refreshLibrary()
                } else {
                    Toast.makeText(activity, activity.getString(R.string.library_convert_failed, discErr), Toast.LENGTH_LONG).show()
                }
            }
            // Kind 2 exports files. Any exception becomes the result itself, so DispatchRunnable
            // receives either exportFiles' return value or a Throwable.
            2 -> {
                val activity = target as SettingsActivity
                val uri = extra as Uri
                val files = argument as ArrayList<File>
                val result = runCatching { activity.exportFiles(uri, files) }.getOrElse { it }
                activity.runOnUiThread(DispatchRunnable(8, activity, result))
            }
            // Kind 3 prepares a dashboard import in the background and hands the outcome, wrapped
            // in a Result, to kind 4 on the UI thread.
            3 -> {
                val activity = target as SettingsActivity
                val extract = extra as (File) -> Any?
                val file = argument as File
                // The holder lets kind 4 find and delete the scratch folder even when a later step
                // fails. It stays null if the folder was never created.
                val scratch = Ref.ObjectRef<File?>()
                val result = runCatching {
                    // The millisecond timestamp in the name keeps separate imports in separate
                    // folders.
                    val scratchDir = File(activity.cacheDir, "dashboard-import-" + System.currentTimeMillis())
                    // mkdirs returns false both when the folder already exists and when it cannot
                    // be made; either case aborts the import.
                    if (!scratchDir.mkdirs()) {
                        throw IOException("Failed to prepare a temporary dashboard import folder.")
                    }
                    scratch.element = scratchDir
                    // The extractor receives the scratch folder and must return a File; anything
                    // else throws here and ends up as a failed Result.
                    var imported = extract(scratchDir) as File
                    // Descend through folders that only wrap a single subfolder.
                    while (true) {
                        val entries = SettingsActivity.listEntries(imported)
                        // For example, root containing only inner/ moves to inner; the loop stops
                        // at a folder with zero entries, with several entries, or whose only entry
                        // is a file.
                        if (entries.size != 1 || !entries.first().isDirectory) {
                            break
                        }
                        imported = entries.first()
                    }
                    // If the current folder lacks the layout, a dashboard folder found inside it
                    // replaces it; otherwise imported is left as it was.
                    if (!SettingsActivity.hasDashboardLayout(imported)) {
                        val dashboard = SettingsActivity.findDashboardFolder(imported)
                        if (dashboard != null) {
                            imported = dashboard
                        }
                    }
                    // This fails only when neither check finds a dashboard, and the message shown
                    // in kind 4's toast comes from this exception.
                    if (!SettingsActivity.hasDashboardLayout(imported) && SettingsActivity.findDashboardFolder(imported) == null) {
                        throw IOException(activity.getString(R.string.settings_dashboard_import_empty))
                    }
                    // scratch.element was set before extraction, so the non-null assertions here
                    // cannot fail.
                    val source = SettingsActivity.prepareDashboardSource(imported, scratch.element!!)
                    val bootInfo = activity.inspectDashboard(source)
                    // The scratch folder fills two constructor slots of the plan, and kind 5
                    // deletes plan.backupDir once the import finishes.
                    val backupDir = scratch.element!!
                    val hddFile = activity.resolveHddFile()
                    val summary = activity.describeDashboard(source)
                    DashboardImportPlan(
                        hddFile, backupDir, source, backupDir,
                        summary, bootInfo.note, bootInfo.aliasCreated, bootInfo.retailBootReady
                    )
                }
                // The argument order (result, activity, scratch) matches the target, extra and
                // argument slots that kind 4 reads.
                activity.runOnUiThread(TaskRunnable(result, activity, scratch, 4))
            }
            // Kind 4 runs on the UI thread and either asks for confirmation or cleans up after a
            // failure.
            4 -> {
                val result = target as Result<*>
                val activity = extra as SettingsActivity
                val scratch = argument as Ref.ObjectRef<File?>
                // A Result is either success or failure, so exactly one of the two blocks below
                // runs.
                if (result.isSuccess) {
                    val plan = result.getOrThrow() as DashboardImportPlan
                    val builder = com.google.android.material.dialog.MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Xaniteog_RoundedDialog)
                    builder.setTitle(R.string.settings_dashboard_import_title)
                    // The boot note is appended after a blank line only when it is not null or
                    // blank.
                    val message = buildString {
                        append(activity.getString(R.string.settings_dashboard_import_message, plan.summary, plan.hddFile.absolutePath))
                        val bootNote = plan.bootNote
                        if (!bootNote.isNullOrBlank()) {
                            append("\n\n")
                            append(bootNote)
                        }
                    }
                    // The positive and negative buttons both use DashboardAcceptListener, built
                    // with its two arguments in opposite order.
                    builder.setPositiveButton(
                        R.string.settings_dashboard_import_action,
                        DashboardAcceptListener(activity, plan)
                    )
                    builder.setNegativeButton(
                        android.R.string.cancel,
                        DashboardAcceptListener(plan, activity)
                    )
                    builder.setMessage(message).setOnCancelListener(PlanCancelListener(plan, activity))
                    builder.show()
                }
                val throwable = result.exceptionOrNull()
                if (throwable != null) {
                    // On failure the scratch folder is removed if it was created, and the import
                    // flag and button are reset so the user can try again.
                    val scratchDir = scratch.element
                    if (scratchDir != null) {
                        scratchDir.deleteRecursively()
                    }
                    activity.importingDashboard = false
                    activity.btnImportDashboard.isEnabled = true
                    // When the exception has no message, the "import empty" text is used in its
                    // place.
                    Toast.makeText(
                        activity,
                        activity.getString(
                            R.string.settings_dashboard_import_failed,
                            throwable.message ?: activity.getString(R.string.settings_dashboard_import_empty)
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            // Kind 5 finishes an import. Any argument that is not a Throwable counts as success.
            5 -> {
                val plan = target as DashboardImportPlan
                val activity = extra as SettingsActivity
                val result = argument
                // The scratch folder is deleted and the UI is unlocked whatever the outcome.
                plan.backupDir.deleteRecursively()
                activity.importingDashboard = false
                activity.btnImportDashboard.isEnabled = true
                if (result !is Throwable) {
                    // The alias message takes precedence: with an alias created it is shown even
                    // if retail boot is not ready, and without an alias, retailBootReady false
                    // selects the "without retail boot" text.
                    val messageRes = if (plan.bootAliasCreated) {
                        R.string.settings_dashboard_import_success_with_alias
                    } else if (!plan.retailBootReady) {
                        R.string.settings_dashboard_import_success_without_retail_boot
                    } else {
                        R.string.settings_dashboard_import_success
                    }
                    Toast.makeText(
                        activity,
                        activity.getString(messageRes, plan.hddFile.absolutePath),
                        Toast.LENGTH_LONG
                    ).show()
                }
                (result as? Throwable)?.let { throwable ->
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.settings_dashboard_import_failed, throwable.message ?: plan.workingDir.absolutePath),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            // Kind 6 counts down a shared counter. For example, with a start of 2 the first run
            // leaves 1 and does nothing, and the second reaches 0, captures the window and calls
            // onFinished.
            6 -> {
                val latch = target as Ref.IntRef
                val activity = extra as Activity
                val listener = argument as IntroListener
                if (--latch.element == 0) {
                    // The previous snapshot is recycled before it is replaced, which frees its
                    // pixel memory.
                    FileUtils.snapshot?.recycle()
                    FileUtils.snapshot = null
                    val view = activity.window.decorView
                    // Capture the current window contents before continuing.
                    if (view.width > 0 && view.height > 0) {
                        // A view that has not been laid out, or a failed allocation, leaves the
                        // snapshot null, but onFinished is still called.
                        val bitmap = try {
                            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                        } catch (error: OutOfMemoryError) {
                            null
                        }
                        if (bitmap != null) {
                            view.draw(Canvas(bitmap))
                            FileUtils.snapshot = bitmap
                            // Uptime is recorded so that the age of the snapshot can be measured.
                            FileUtils.snapshotTime = SystemClock.uptimeMillis()
                        }
                    }
                    listener.onFinished()
                }
            }
            // Kind 7 installs a GPU driver from the uri and passes installFromUri's result,
            // unchanged, to GpuDriverFailureRunnable.
            7 -> {
                val context = target as Context
                val uri = extra as Uri
                val state = argument as SetupWizardActivity.GpuDriverPage
                val valid = com.renrivio.haku_x.GpuDriverHelper.installFromUri(context, uri)
                val hostActivity = state.activity
                // If the page has no activity, the validation result is dropped.
                hostActivity?.runOnUiThread(GpuDriverFailureRunnable(state, valid, context))
            }
            // Kind 8 runs a two-part network check off the UI thread and posts the text to kind 9.
            8 -> {
                val activity = target as XboxLive360Activity
                val probeState = extra as TextView
                val checkBtn = argument as View
                val message = try {
                    app.paths.AppEnvironment.init(activity.applicationContext)
                    fenlefen.compose.StartupManager.INSTANCE.start()
                    // The adapter summary is only logged, and any failure while getting it is
                    // ignored.
                    runCatching {
                        Log.i("XboxLive360", "adapter: " + UPnPCheck.nativeAdapterSummary())
                    }
                    val status = UPnPCheck.nativeDiscover(2000)
                    // Status 3 leads to a mapping test on port 36 000; statuses 1 and 2 get their
                    // own texts, and any other value reads as unavailable.
                    val upnpLine = when (status) {
                        1 -> activity.getString(R.string.xbl360_netcheck_unavailable)
                        2 -> activity.getString(R.string.xbl360_netcheck_not_routable)
                        3 -> {
                            val port = 36_000
                            if (UPnPCheck.nativeTestMapping(port)) {
                                val address = UPnPCheck.nativeExternalAddress()
                                // A blank external address is replaced by the "running" text.
                                val shown = if (address.isBlank()) activity.getString(R.string.xbl360_netcheck_running) else address
                                activity.getString(R.string.xbl360_netcheck_ready, shown)
                            } else {
                                activity.getString(R.string.xbl360_netcheck_mapping_failed)
                            }
                        }
                        else -> activity.getString(R.string.xbl360_netcheck_unavailable)
                    }
                    val netLine = if (!XeHttp.ensureReady()) {
                        activity.getString(R.string.xbl360_netcheck_api_broken)
                    } else {
                        // A status of 100 or more, such as 200, reads as OK and -1 as unreachable;
                        // any other value, such as 0, reads as broken.
                        val apiStatus = XeHttp.nativeSelfTest(XblManager.lobbyServerUrl(), 8000)
                        if (apiStatus >= 100) {
                            activity.getString(R.string.xbl360_netcheck_api_ok)
                        } else if (apiStatus == -1) {
                            activity.getString(R.string.xbl360_netcheck_api_unreachable)
                        } else {
                            activity.getString(R.string.xbl360_netcheck_api_broken)
                        }
                    }
                    "$upnpLine\n\n$netLine"
                } catch (error: Throwable) {
                    // Any exception replaces both lines with the single "unavailable" text.
                    Log.w("XboxLive360", "Network check failed", error)
                    activity.getString(R.string.xbl360_netcheck_unavailable)
                } finally {
                    // Shutdown runs after both success and failure, and its own errors are
                    // ignored.
                    runCatching { UPnPCheck.nativeShutdown() }
                }
                // These argument types select the secondary constructor, so message lands in
                // argument and checkBtn in extra, which is where kind 9 reads them.
                activity.runOnUiThread(TaskRunnable(probeState, message, checkBtn, 9))
            }
            // Kind 9 runs on the UI thread, shows the check result and re-enables the button.
            9 -> {
                val probeState = target as TextView
                val text = argument as String
                val checkBtn = extra as View
                probeState.text = text
                checkBtn.isEnabled = true
            }
            // Kind 10 completes a scheduled release by clearing the pending release, and reports
            // the button as released only if it is still held, so a release that has already been
            // handled is not sent twice.
            10 -> {
                val state = target as ButtonDispatchStateAlt
                val controls = extra as ControllerInputListener
                val button = argument as GamepadButton
                state.pendingRelease = null
                if (state.isDown) {
                    state.isDown = false
                    controls.setButtonPressed(button, false)
                }
            }
        }
    }
}
