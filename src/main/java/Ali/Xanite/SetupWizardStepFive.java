package Ali.Xanite;

/**
 * Adds only a() to a2.e_2, always returning the constant 5.
 */
public final class SetupWizardStepFive extends a2.e_2 {

    public SetupWizardStepFive(SetupWizardActivity setupWizardActivity) {
        super(setupWizardActivity);
    }

    @Override // a2.e_2
    public final int a() {
        return 5;
    }
}
