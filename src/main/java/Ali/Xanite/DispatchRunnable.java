/*
 * Bundles twelve unrelated deferred actions into one Runnable. Kind picks the branch, and target
 * and payload hold the two values that each branch casts back to the types it expects. The actions
 * are: routing an activation result, scrolling a padded decor view onto the screen, releasing a
 * gamepad button after a delay, piping a process's output into a log file, starting a debug
 * capture, handing settings import, export and HDD-copy outcomes to the UI thread, ending an intro
 * animation, and showing a toast. Branches that do blocking work (7 and 9) post their outcome with
 * runOnUiThread instead of updating views themselves.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public final class DispatchRunnable implements Runnable {

    /** Selects which action run() performs. */
    public final int kind;
    /** First captured value. */
    public final Object target;
    /** Second captured value. */
    public final Object payload;

    public DispatchRunnable(final int kind, final Object target, final Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * The bridge argument is not stored, because the release goes through the static
     * ControllerBridge.dispatchButton; this constructor only fixes kind 2 with the state and the
     * button.
     */
    public DispatchRunnable(final ButtonDispatchStateAlt state, final ControllerBridge bridge, final GamepadButton button) {
        this.kind = 2;
        this.target = state;
        this.payload = button;
    }

    @Override
    public void run() {
        switch (kind) {
        case 0: {
            final ActivationGatewayActivity activity = (ActivationGatewayActivity) target;
            final BaseStub result = (BaseStub) payload;
            activity.setActivationLoading(false);
            if (result instanceof ActivatedState) {
                // Combining NEW_TASK with CLEAR_TASK replaces the whole task with the launcher, so
                // Back cannot lead to the gateway; finish() ends this activity as well.
                final Intent entryIntent = new Intent(activity, LauncherActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(entryIntent);
                activity.finish();
                return;
            }
            if (result instanceof RetryState) {
                activity.showRetry(((RetryState) result).reason);
                return;
            }
            // A result that is none of the three known states throws, so any new state type needs
            // its own branch above this line.
            if (!(result instanceof ErrorState)) throw new kotlin.NoWhenBranchMatchedException();
            final String message;
            // Only the exact reason "network" gets the network message; a null reason or any other
            // value falls back to the generic text.
            if (Objects.equals(((ErrorState) result).reason, "network")) message = activity.getString(R.string.activation_error_network);
            else message = activity.getString(R.string.activation_error_generic);
            activity.showError(message);
            return;
        }
        case 1: {
            final View decorView = (View) target;
            final BaseGamepadActivity activity = (BaseGamepadActivity) payload;
            // The view may have been detached between the post and this run, and in that case the
            // scroll request is skipped.
            if (!decorView.isAttachedToWindow()) return;
            final Rect bounds = new Rect(0, 0, decorView.getWidth(), decorView.getHeight());
            // Sixteen dp converted to pixels. For example, at density 2.0 pad is 32, and the
            // negative inset grows the rectangle by 32 px on every side.
            final int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
            bounds.inset(-pad, -pad);
            decorView.requestRectangleOnScreen(bounds, false);
            return;
        }
        case 2: {
            final ButtonDispatchStateAlt state = (ButtonDispatchStateAlt) target;
            final GamepadButton button = (GamepadButton) payload;
            // pendingRelease is cleared first, so this delayed release counts as consumed even
            // when the button is already up.
            state.pendingRelease = null;
            // A release is sent only while the button is still down, so an earlier release never
            // produces a second up event.
            if (state.isDown) {
                state.isDown = false;
                try {
                    ControllerBridge.dispatchButton(button, false);
                } catch (Exception ex) { Log.e("ControllerBridge", "Delayed release error [" + button.name() + "]: " + ex.getMessage());
                }
            }
            return;
        }
        case 3: {
            final Process process = (Process) target;
            final File logFile = (File) payload;
            // Reads the process output line by line until end of stream. The log file is opened in
            // append mode, so earlier captures are kept.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), java.nio.charset.StandardCharsets.UTF_8), 8192)) {
                try (BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(logFile, true), java.nio.charset.StandardCharsets.UTF_8), 8192)) {
                    // The writer is published under DebugLog.lock, so code that reads activeWriter
                    // under the same lock sees this writer.
                    synchronized (DebugLog.lock) {
                        DebugLog.activeWriter = writer;
                    }
                    try {
                        long lastFlush = SystemClock.elapsedRealtime();
                        int pending = 0;
                        String line;
                        while ((line = reader.readLine()) != null) {
                            synchronized (DebugLog.lock) {
                                writer.append(line);
                                writer.append('\n');
                                pending++;
                                long now = SystemClock.elapsedRealtime();
                                // Lines containing a marker are flushed at once, others every 64 lines or 250 ms
                                boolean marked = false;
                                for (int i = 0; i < 11; i++) {
                                    if (line.contains(DebugLog.flushMarkers[i])) {
                                        marked = true;
                                        break;
                                    }
                                }
                                if (!marked && pending < 64 && now - lastFlush < 250L) continue;
                                writer.flush();
                                pending = 0;
                                lastFlush = now;
                            }
                        }
                    } finally {
                        synchronized (DebugLog.lock) {
                            try {
                                writer.flush();
                            } catch (Exception ignored) {
                            }
                            // The shared writer is cleared only if it is still this one, so a
                            // newer capture that replaced it stays attached.
                            if (DebugLog.activeWriter == writer) {
                                DebugLog.activeWriter = null;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return;
        }
        case 4: {
            final Context context = (Context) target;
            final String reason = (String) payload;
            try {
                // Any exception from starting the capture is dropped, so the code that posted this
                // runnable gets no sign of failure.
                DebugLog.startCapture(context, reason, false);
            } catch (Exception ignored) {
            }
            return;
        }
        case 5: {
            final View decorView = (View) target;
            final GameLibraryActivity activity = (GameLibraryActivity) payload;
            if (!decorView.isAttachedToWindow()) return;
            // Same padded scroll request as kind 1, here for the library screen's decor view.
            final int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
            final Rect bounds = new Rect(0, 0, decorView.getWidth(), decorView.getHeight());
            bounds.inset(-pad, -pad);
            decorView.requestRectangleOnScreen(bounds, false);
            return;
        }
        case 6: {
            MainActivity.updateLaunchInfo((MainActivity) target, (TextView) payload);
            return;
        }
        case 7: {
            final SettingsActivity activity = (SettingsActivity) target;
            final List uris = (List) payload;
            Object result;
            try {
                // Any Throwable from the import is wrapped as a kotlin Result failure, which
                // SettingsResultRunnable kind 0 unwraps on the UI thread.
                result = activity.importEmulatorFiles(uris);
            } catch (Throwable e) {
                result = kotlin.ResultKt.createFailure(e);
            }
            activity.runOnUiThread(new SettingsResultRunnable(activity, result, 0));
            return;
        }
        case 8: {
            final SettingsActivity activity = (SettingsActivity) target;
            final Serializable result = (Serializable) payload;
            // The export flag is cleared before the outcome is checked, so the busy state unlocks
            // on success and on failure.
            activity.exporting = false;
            activity.refreshBusyState();
            // A payload that is not a Throwable is taken to be the list of exported files, and its
            // size fills in the success message.
            if (!(result instanceof Throwable)) Toast.makeText(activity, activity.getString(R.string.settings_export_emulator_files_success, ((List<?>) result).size()), Toast.LENGTH_LONG).show();
            final Throwable failure = result instanceof Throwable ? (Throwable) result : null;
            if (failure == null) return;
            String message = failure.getMessage();
            // An export failure with no message reuses the import's unknown-error text inside the
            // export-failed message.
            if (message == null) message = activity.getString(R.string.settings_import_emulator_files_unknown_error);
            Toast.makeText(activity, activity.getString(R.string.settings_export_emulator_files_failed, message), Toast.LENGTH_LONG).show();
            return;
        }
        case 9: {
            final Activity activity = (SettingsActivity) target;
            final DashboardImportPlan plan = (DashboardImportPlan) payload;
            Object result;
            try {
                // Unlike kind 7, this branch passes failure as a raw Throwable and success as
                // Unit, and TaskRunnable kind 5 tells them apart.
                FileUtils.copyFiles(plan.sourceDir, plan.hddFile);
                result = kotlin.Unit.INSTANCE;
            } catch (Throwable e) {
                result = e;
            }
            activity.runOnUiThread(new TaskRunnable(plan, activity, result, 5));
            return;
        }
        case 10: {
            final View ring = (ImageView) target;
            final IntroListener callback = (IntroListener) payload;
            // The ring's scale is reset to 1 before the callback, so the intro view is at normal
            // size when onFinished runs.
            ring.setScaleX(1.0f);
            ring.setScaleY(1.0f);
            callback.onFinished();
            return;
        }
        case 11: {
            final XboxLiveActivity activity = (XboxLiveActivity) target;
            final String msg = (String) payload;
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        }
    }
}
