package Ali.Xanite;

import android.app.Activity;
import android.content.DialogInterface;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * The host and payload types depend on mode. Modes 0 and 1 need a MainActivity with a
 * Ref.BooleanRef; other modes need a XeniaEmulatorActivity with a Function0. A mismatch throws
 * ClassCastException.
 */
public final class DismissHandler implements DialogInterface.OnDismissListener {

    public final int mode;

    public final Activity host;

    public final Object payload;

    public DismissHandler(Activity activity, Object payload, int mode) {
        this.mode = mode;
        this.host = activity;
        this.payload = payload;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        int mode = this.mode;
        Object payload = this.payload;
        Activity activity = this.host;
        switch (mode) {
            case 0:
                MainActivity.onDialogDismissed((MainActivity) activity, (Ref.BooleanRef) payload, dialog);
                return;
            case 1:
                MainActivity.onSecondaryDialogDismissed((MainActivity) activity, (Ref.BooleanRef) payload, dialog);
                return;
            default:
                XeniaEmulatorActivity emulatorActivity = (XeniaEmulatorActivity) activity;
                Function0 action = (Function0) payload;
                // Cleared before the action runs, so a dialog the action sets as pending is not
                // overwritten.
                emulatorActivity.pendingDialog = null;
                action.invoke();
                return;
        }
    }
}
