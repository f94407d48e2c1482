package Ali.Xanite;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Adds only a() to a2.e_2, always returning the constant 5.
 */
public final class SetupWizardPagerAdapter extends FragmentStateAdapter {

    public SetupWizardPagerAdapter(SetupWizardActivity setupWizardActivity) {
        super(setupWizardActivity);
    }

    @Override // a2.e_2
    public final int getItemCount() {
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
                return new SetupWizardActivity.PrivacyFragment();
        }
    }
}
