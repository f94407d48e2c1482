package Ali.Xanite;

// Material Components' own click handlers that the app's build had merged into
// ViewActionClickListener (kinds 6, 7, 8 and the default: the date picker, and the clear-text,
// dropdown and password-toggle end icons of TextInputLayout). Kept verbatim, out of the build.

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

final class ViewActionClickListenerLibraryKinds {
    public final void onClick(View view) {
        switch (currentAction) {
            case 6:
                ((com.google.android.material.datepicker.o_2) targetValue).L();
                throw null;
            case 7:
                o3.d_2 inputHolder = (o3.d_2) targetValue;
                EditText editText = inputHolder.i;
                // Without an attached EditText the click is ignored.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    inputHolder.p();
                    return;
                }
                return;
            case 8:
                ((o3.k_2) targetValue).t();
                return;
            default:
                o3.v_2 passwordToggle = (o3.v_2) targetValue;
                TextView textView = passwordToggle.f;
                if (textView != null) {
                    // The caret position is captured before the transformation is swapped and put
                    // back afterwards. A value of -1 means there is no selection, and it is left
                    // alone.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView currentView = passwordToggle.f;
                    // A masked field becomes plain text, and anything else becomes masked.
                    if (currentView != null && (currentView.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordToggle.f.setTransformationMethod(null);
                    } else {
                        passwordToggle.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        passwordToggle.f.setSelection(selectionEnd);
                    }
                    passwordToggle.p();
                    return;
                }
                return;
        }
    }
}
