package Ali.Xanite;

import androidx.viewpager2.widget.ViewPager2;

/**
 * kind 0 drives the setup wizard: a page change refreshes its indicator and buttons.
 */
public final class CallbackDispatcher extends ViewPager2.OnPageChangeCallback {

    public final int kind;
    public final Object target;

    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPageSelected(int position) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                SetupWizardActivity wizard = (SetupWizardActivity) target;
                // Indicator and buttons are both refreshed for the new position.
                wizard.updateIndicator(position);
                wizard.updateButtons(position);
                return;
        }
    }
}
