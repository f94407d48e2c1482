/*
 * Supplies the setup wizard's pager with its pages by position. The pager asks getItemCount for
 * how many pages there are, then calls createFragment for each position as that page is needed,
 * and each call returns a new fragment.
 */
package Ali.Xanite;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * The setup wizard's five pages, in order.
 */
public final class SetupWizardPagerAdapter extends FragmentStateAdapter {

    public SetupWizardPagerAdapter(SetupWizardActivity setupWizardActivity) {
        super(setupWizardActivity);
    }

    @Override
    public final int getItemCount() {
        // This count must match the number of cases in createFragment, or pages are left out or
        // repeated.
        return 5;
    }

    @Override
    public final Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new SetupWizardActivity.StorageSlotPicker();
            case 1:
                return new SetupWizardActivity.GamesFolderFragment();
            case 2:
                return new SetupWizardActivity.Xbox360GamesFragment();
            case 3:
                return new SetupWizardActivity.GpuDriverPage();
            default:
                // Position 4 and any position outside the range fall through to the privacy page.
                return new SetupWizardActivity.PrivacyFragment();
        }
    }
}
