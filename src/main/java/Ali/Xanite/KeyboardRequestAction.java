package Ali.Xanite;

import android.widget.EditText;

import fenlefen.compose.Emulator;

/**
 * Submits the text in field for the given keyboard request, passing false as the final flag. The
 * answered holder is handed on as is.
 */
public final class KeyboardRequestAction implements f4.a_2 {
    public final g4.m_2 answered;
    public final XeniaEmulatorActivity activity;
    public final Emulator.KeyboardRequest request;
    public final EditText field;

    public KeyboardRequestAction(g4.m_2 answered, XeniaEmulatorActivity xeniaEmulatorActivity, Emulator.KeyboardRequest keyboardRequest, EditText editText) {
        this.answered = answered;
        this.activity = xeniaEmulatorActivity;
        this.request = keyboardRequest;
        this.field = editText;
    }

    @Override
    public final Object a() {
        g4.m_2 answeredRef = this.answered;
        XeniaEmulatorActivity xeniaEmulatorActivity = this.activity;
        Emulator.KeyboardRequest keyboardRequest = this.request;
        EditText editText = this.field;
        XeniaEmulatorActivity.submitKeyboardText(answeredRef, xeniaEmulatorActivity, keyboardRequest, editText, false);
        // Always returns r3.j.a.
        return r3.j.a;
    }
}
