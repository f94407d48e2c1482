package Ali.Xanite;

import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A click listener that dispatches on action. The target is cast to the type the chosen branch
 * expects.
 */
public final class ViewActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ViewActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int currentAction = action;
        Object targetValue = target;
        switch (currentAction) {
            case 0:
                SetupStep step = (SetupStep) targetValue;
                int setupRequestCode = InsigniaSetupActivity.requestCode;
                g4.h_2.e(step, "$step");
                ((f4.a_2) step.primary.target).a();
                return;
            case 1:
                ((SetupWizardActivity.ZipPicker) targetValue).launcher.a(new String[]{"application/zip"});
                return;
            case 2:
                ((SetupWizardActivity.DocumentPicker) targetValue).launcher.a(null);
                return;
            case 3:
                ((SetupWizardActivity.ImagePicker) targetValue).launcher.a(null);
                return;
            case 4:
                SetupWizardActivity.PrivacyFragment host = (SetupWizardActivity.PrivacyFragment) targetValue;
                Intent intent = new Intent(host.G(), PrivacyPolicyActivity.class);
                k1.b0_2 fragmentHost = host.v;
                // Starting the activity needs the fragment's host, so a detached fragment throws
                // rather than silently doing nothing.
                if (fragmentHost == null) {
                    throw new IllegalStateException("Fragment " + host + " not attached to Activity");
                }
                fragmentHost.d.startActivity(intent, null);
                return;
            case 5:
                h.f_2 dialog = (h.f_2) targetValue;
                int dashboardRequestCode = XboxDashboardActivity.requestCode;
                g4.h_2.e(dialog, "$dialog");
                dialog.dismiss();
                return;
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
