/*
 * Runs one of six setup-related actions on click, with the action field choosing the case and
 * deciding what target is cast to. The cases run a setup step's primary action, start one of three
 * document or folder pickers, open the privacy policy screen, or dismiss a dialog; any other
 * action does nothing.
 */
package Ali.Xanite;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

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
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(step, "$step");
                ((kotlin.jvm.functions.Function0) step.primary.getSecond()).invoke();
                return;
            case 1:
                ((SetupWizardActivity.GpuDriverPage) targetValue).launcher.launch(new String[]{"application/zip"});
                return;
            case 2:
                ((SetupWizardActivity.GamesFolderFragment) targetValue).launcher.launch(null);
                return;
            case 3:
                ((SetupWizardActivity.Xbox360GamesFragment) targetValue).launcher.launch(null);
                return;
            case 4:
                SetupWizardActivity.PrivacyFragment host = (SetupWizardActivity.PrivacyFragment) targetValue;
                Intent intent = new Intent(host.requireContext(), PrivacyPolicyActivity.class);
                FragmentActivity fragmentHost = host.getActivity();
                // A fragment that is not attached to an activity cannot start one, so this throws
                // IllegalStateException instead.
                if (fragmentHost == null) {
                    throw new IllegalStateException("Fragment " + host + " not attached to Activity");
                }
                fragmentHost.startActivity(intent, null);
                return;
            case 5:
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) targetValue;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // Dismisses the dialog captured when the listener was built; the clicked view is
                // not used.
                dialog.dismiss();
                return;
        }
    }
}
