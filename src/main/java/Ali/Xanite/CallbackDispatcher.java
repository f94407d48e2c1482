package Ali.Xanite;

import androidx.viewpager2.widget.ViewPager2;

/**
 * kind 0 drives the setup wizard, 1 hands events to an a2.d_2, and 2 fans out to a list of b2.j
 * callbacks.
 */
public final class CallbackDispatcher extends ViewPager2.OnPageChangeCallback {

    public final int kind;
    public final Object target;

    public CallbackDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // b2.j
    public final void onPageSelected(int i) {
        int i2 = this.kind;
        Object obj = this.target;
        switch (i2) {
            case 0:
                SetupWizardActivity setupWizardActivity = (SetupWizardActivity) obj;
                // Indicator and buttons are both refreshed for the new position i.
                setupWizardActivity.updateIndicator(i);
                setupWizardActivity.updateButtons(i);
                return;
        }
    }
}
