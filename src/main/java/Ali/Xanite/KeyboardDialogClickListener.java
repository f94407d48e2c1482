/*
 * Handles clicks on the two buttons of an on-screen keyboard text dialog by passing its captured
 * state to XeniaEmulatorActivity.submitKeyboardText. The mode chosen at construction decides the
 * last argument. Mode 0 passes false, and any other mode passes true. Each branch first checks
 * that all four captured references are non-null, so a listener built with a null throws on click,
 * before any submission.
 */
package Ali.Xanite;

import android.content.DialogInterface;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import fenlefen.compose.Emulator;

public final class KeyboardDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Fixed per instance. It selects which branch onClick takes, not which button was pressed, so
     * each button needs its own listener.
     */
    public final int mode;
    public final Ref.BooleanRef answered;
    public final XeniaEmulatorActivity activity;
    public final Emulator.KeyboardRequest request;
    public final EditText field;

    public KeyboardDialogClickListener(Ref.BooleanRef answered, XeniaEmulatorActivity activity, Emulator.KeyboardRequest request, EditText field, int mode) {
        this.mode = mode;
        this.answered = answered;
        this.activity = activity;
        this.request = request;
        this.field = field;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(answered, "$answered");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(request, "$request");
                Intrinsics.checkNotNullParameter(field, "$field");
                // The same answered, request and field reach both buttons, so whichever button is
                // pressed submits against the same shared state.
                XeniaEmulatorActivity.submitKeyboardText(answered, activity, request, field, false);
                return;
            // Any mode other than 0, including negative values, submits with true.
            default:
                Intrinsics.checkNotNullParameter(answered, "$answered");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(request, "$request");
                Intrinsics.checkNotNullParameter(field, "$field");
                XeniaEmulatorActivity.submitKeyboardText(answered, activity, request, field, true);
                return;
        }
    }
}
