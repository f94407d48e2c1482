package Ali.Xanite;

import android.app.Activity;
import android.content.DialogInterface;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * The host and payload types depend on mode. Modes 0 and 1 need a MainActivity with a g4.m_2;
 * other modes need a XeniaEmulatorActivity with an f4.a_2. A mismatch throws ClassCastException.
 */
public final class DismissHandler implements DialogInterface.OnDismissListener {

    public final int mode;

    public final Activity host;

    public final Object payload;

    public DismissHandler(Activity activity, Object obj, int mode) {
        this.mode = mode;
        this.host = activity;
        this.payload = obj;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = this.mode;
        Object obj = this.payload;
        Activity activity = this.host;
        switch (i) {
            case 0:
                MainActivity.onDialogDismissed((MainActivity) activity, (Ref.BooleanRef) obj, dialogInterface);
                return;
            case 1:
                MainActivity.onSecondaryDialogDismissed((MainActivity) activity, (Ref.BooleanRef) obj, dialogInterface);
                return;
            default:
                XeniaEmulatorActivity xeniaEmulatorActivity = (XeniaEmulatorActivity) activity;
                Function0 action = (Function0) obj;
                // Cleared before the action runs, so a dialog the action sets as pending is not
                // overwritten.
                xeniaEmulatorActivity.pendingDialog = null;
                action.invoke();
                return;
        }
    }
}
