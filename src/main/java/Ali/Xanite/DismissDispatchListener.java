/*
 * Handles a dialog dismissal in one of two ways, chosen by kind. Kind 0 passes the dialog to a
 * static MainActivity handler. Any other kind restores the emulator screen: it clears the pending
 * dialog, reapplies the fullscreen system UI flags and, unless the activity is finishing, resumes
 * a paused emulator.
 */
package Ali.Xanite;

import android.app.Activity;
import android.content.DialogInterface;

import emulator.EmulatorController;

public final class DismissDispatchListener implements DialogInterface.OnDismissListener {

    /** Selects which action onDismiss() performs. */
    public final int kind;
    public final Activity activity;

    public DismissDispatchListener(final Activity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        switch (kind) {
        case 0: {
            // The cast assumes kind 0 is only created with a MainActivity; any other activity type
            // throws ClassCastException here.
            MainActivity.onDialogDismissed((MainActivity) activity, null, dialog);
            return;
        }
        default: {
            final XeniaEmulatorActivity activity = (XeniaEmulatorActivity) this.activity;
            activity.pendingDialog = null;
            // Immersive sticky fullscreen with hidden navigation
            activity.getWindow().getDecorView().setSystemUiVisibility(5894);
            // This check comes after the dialog and UI flags are reset, so a finishing activity
            // still cleans up but never resumes emulation.
            if (activity.isFinishing()) return;
            if (activity.emulatorController.running && EmulatorController.getInstance().is_paused()) EmulatorController.getInstance().resume();
            return;
        }
        }
    }
}
