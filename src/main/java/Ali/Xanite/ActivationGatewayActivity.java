package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The launcher: the licence gate. With a valid license.bin it opens LauncherActivity; otherwise it
 * stays here. Activate opens the sign-in page in the browser with a fresh state and the hardware
 * id; the browser comes back through xaniteog://activate?state=…, and the gateway then claims the
 * licence (TaskRunnable kind 0) and shows the outcome.
 */
public final class ActivationGatewayActivity extends BaseGamepadActivity {
    public static int requestCode;
    /** The licence server the code names; the system property xanite.license.server overrides it. */
    public static final String DEFAULT_SERVER = "https://license-server.example";

    /** True while a claim runs; Activate is ignored meanwhile. */
    public boolean busy;
    /** The state sent with the last sign-in; a return link must carry the same. */
    public String pendingState;
    public TextView statusText;
    public ProgressBar progress;
    public Button activateButton;

    public static String serverUrl() {
        return System.getProperty("xanite.license.server", DEFAULT_SERVER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LicenseNative.b(this) == 0) {
            startActivity(new Intent(this, LauncherActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_activation_gateway);
        statusText = findViewById(R.id.activation_status);
        progress = findViewById(R.id.activation_progress);
        activateButton = findViewById(R.id.btn_activate);
        activateButton.setOnClickListener(new ActivationClickListener(this, 0));
        findViewById(R.id.btn_activation_exit).setOnClickListener(new ActivationClickListener(this, 1));
        findViewById(R.id.btn_membership).setOnClickListener(new ActivationClickListener(this, 2));
        if (savedInstanceState != null) pendingState = savedInstanceState.getString("pending_state");
        claimFrom(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (statusText != null) claimFrom(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pending_state", pendingState);
    }

    @Override
    public boolean playsAmbienceMusic() {
        return false;
    }

    /** A return link from the sign-in runs the claim for its state. */
    public void claimFrom(Intent intent) {
        Uri data = intent.getData();
        String state = data != null ? data.getQueryParameter("state") : null;
        if (state == null || busy) return;
        if (!state.equals(pendingState)) {
            showError(getString(R.string.activation_error_generic));
            return;
        }
        pendingState = null;
        setActivationLoading(true);
        BackgroundExecutor.EXECUTOR.execute(new TaskRunnable(getApplicationContext(), new MultiActionHandler(0, this), state, 0));
    }

    public void setActivationLoading(boolean loading) {
        busy = loading;
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        activateButton.setEnabled(!loading);
        if (loading) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.activation_checking);
        }
    }

    public void showError(String message) {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(message);
    }

    /** The server refused the claim: say why, and offer to sign in again. */
    public void showRetry(String reason) {
        showError(getString(R.string.activation_refused, reason));
        activateButton.setText(R.string.activation_retry);
    }
}
