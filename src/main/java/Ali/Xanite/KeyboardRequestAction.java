package Ali.Xanite;

import android.widget.EditText;

import fenlefen.compose.Emulator;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Submits the text in field for the given keyboard request, passing false as the final flag. The
 * answered holder is handed on as is.
 */
public final class KeyboardRequestAction implements Function0 {
    public final Ref.BooleanRef answered;
    public final XeniaEmulatorActivity activity;
    public final Emulator.KeyboardRequest request;
    public final EditText field;

    public KeyboardRequestAction(Ref.BooleanRef answered, XeniaEmulatorActivity xeniaEmulatorActivity, Emulator.KeyboardRequest keyboardRequest, EditText editText) {
        this.answered = answered;
        this.activity = xeniaEmulatorActivity;
        this.request = keyboardRequest;
        this.field = editText;
    }

    @Override
    public final Object invoke() {
        Ref.BooleanRef answeredRef = this.answered;
        XeniaEmulatorActivity xeniaEmulatorActivity = this.activity;
        Emulator.KeyboardRequest keyboardRequest = this.request;
        EditText editText = this.field;
        XeniaEmulatorActivity.submitKeyboardText(answeredRef, xeniaEmulatorActivity, keyboardRequest, editText, false);
        // Always returns r3.j.a.
        return Unit.INSTANCE;
    }
}
