/*
 * Wraps one call to XeniaEmulatorActivity.submitKeyboardText as a Kotlin no-argument function,
 * passing the request, the text field and false. The BooleanRef answered is passed by reference,
 * so a change made by submitKeyboardText is seen by every holder of the same ref.
 */
package Ali.Xanite;

import android.widget.EditText;

import fenlefen.compose.Emulator;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class KeyboardRequestAction implements Function0 {
    public final Ref.BooleanRef answered;
    public final XeniaEmulatorActivity activity;
    public final Emulator.KeyboardRequest request;
    public final EditText field;

    public KeyboardRequestAction(Ref.BooleanRef answered, XeniaEmulatorActivity activity, Emulator.KeyboardRequest request, EditText field) {
        this.answered = answered;
        this.activity = activity;
        this.request = request;
        this.field = field;
    }

    @Override
    public final Object invoke() {
        XeniaEmulatorActivity.submitKeyboardText(answered, activity, request, field, false);
        // Always returns Unit.INSTANCE.
        return Unit.INSTANCE;
    }
}
