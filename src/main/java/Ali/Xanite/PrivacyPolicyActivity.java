/*
 * Shows the privacy policy layout with a single close button; finishing returns to whichever
 * activity opened this one.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.os.Bundle;

/**
 * Shows the privacy policy; the setup wizard's last page opens it. Close returns to the wizard.
 */
public final class PrivacyPolicyActivity extends BaseGamepadActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_activity);
        findViewById(R.id.btn_privacy_close).setOnClickListener(view -> finish());
    }
}
