/*
 * Polls the running emulator every 250 ms for requests that need the user, handling at most one
 * per tick. A message box comes first, then a keyboard request. A disc request is not shown but
 * cancelled outright. Nothing is checked while a dialog is already pending, so prompts never
 * stack. Any exception from the emulator calls is caught and logged under the "Xenia360" tag
 * instead of stopping the loop.
 */
package Ali.Xanite;

import android.util.Log;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import emulator.EmulatorController;

import fenlefen.compose.Emulator;

public final class PromptPoller implements Runnable {
    public final XeniaEmulatorActivity activity;

    public PromptPoller(XeniaEmulatorActivity xeniaEmulatorActivity) {
        this.activity = xeniaEmulatorActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        XeniaEmulatorActivity xeniaEmulatorActivity = this.activity;
        EmulatorController emulatorController = xeniaEmulatorActivity.emulatorController;
        boolean running = emulatorController.running;
        if (running && xeniaEmulatorActivity.pendingDialog == null) {
            Object obj = Unit.INSTANCE;
            try {
                Emulator.MessageBoxRequest msgbox_request = running ? EmulatorController.getInstance().msgbox_request() : null;
                if (msgbox_request != null) {
                    XeniaEmulatorActivity.showMessageBox(xeniaEmulatorActivity, msgbox_request);
                } else {
                    Emulator.KeyboardRequest keyboard_request = emulatorController.running ? EmulatorController.getInstance().keyboard_request() : null;
                    if (keyboard_request != null) {
                        XeniaEmulatorActivity.showKeyboardDialog(xeniaEmulatorActivity, keyboard_request);
                    } else if ((emulatorController.running ? EmulatorController.getInstance().disc_request() : null) == null) {
                        obj = null;
                    } else if (emulatorController.running) {
                        EmulatorController.getInstance().disc_cancel_all();
                    }
                }
            } catch (Throwable th) {
                obj = ResultKt.createFailure(th);
            }
            // Only a captured failure carries an exception; Unit or null both mean the poll
            // succeeded.
            Throwable error = obj instanceof Result.Failure ? ((Result.Failure) obj).exception : null;
            if (error != null) {
                Log.w("Xenia360", "prompt poll failed", error);
            }
        }
        // Reposts itself on every run, even when not running or a dialog is open, so polling
        // resumes on its own once those conditions clear.
        xeniaEmulatorActivity.mainHandler.postDelayed(this, 250L);
    }
}
