package Ali.Xanite;

import android.content.DialogInterface;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import fenlefen.compose.Emulator;

/**
 * One listener type serves both keyboard dialog buttons. Mode 0 submits the field text with false
 * as the last argument, and any other mode submits it with true.
 */
public final class KeyboardDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Ref.BooleanRef answered;
    public final XeniaEmulatorActivity activity;
    public final Emulator.KeyboardRequest request;
    public final EditText field;

    public KeyboardDialogClickListener(Ref.BooleanRef answerRef, XeniaEmulatorActivity xeniaEmulatorActivity, Emulator.KeyboardRequest keyboardRequest, EditText editText, int mode) {
        this.mode = mode;
        this.answered = answerRef;
        this.activity = xeniaEmulatorActivity;
        this.request = keyboardRequest;
        this.field = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        EditText editText = this.field;
        Emulator.KeyboardRequest keyboardRequest = this.request;
        XeniaEmulatorActivity xeniaEmulatorActivity = this.activity;
        Ref.BooleanRef answerRef = this.answered;
        switch (mode) {
            case 0:
                int flags = XeniaEmulatorActivity.NO_FLAGS;
                // These checks throw before submitKeyboardText when any captured value is null, so
                // nothing is submitted.
                Intrinsics.checkNotNullParameter(answerRef, "$answered");
                Intrinsics.checkNotNullParameter(xeniaEmulatorActivity, "this$0");
                Intrinsics.checkNotNullParameter(keyboardRequest, "$request");
                Intrinsics.checkNotNullParameter(editText, "$field");
                // The same answerRef, request and field reach both buttons, so whichever button is
                // pressed submits against the same shared state.
                XeniaEmulatorActivity.submitKeyboardText(answerRef, xeniaEmulatorActivity, keyboardRequest, editText, false);
                return;
            default:
                int flags2 = XeniaEmulatorActivity.NO_FLAGS;
                Intrinsics.checkNotNullParameter(answerRef, "$answered");
                Intrinsics.checkNotNullParameter(xeniaEmulatorActivity, "this$0");
                Intrinsics.checkNotNullParameter(keyboardRequest, "$request");
                Intrinsics.checkNotNullParameter(editText, "$field");
                XeniaEmulatorActivity.submitKeyboardText(answerRef, xeniaEmulatorActivity, keyboardRequest, editText, true);
                return;
        }
    }
}
