/*
 * Handles the activation screen's buttons, with kind choosing the branch. Kind 0 starts a browser
 * sign-in: it reads a hardware id from LicenseNative, stores a fresh random state token in the
 * activity's pendingState, and opens serverUrl plus "/oauth/start" with state and hwid as query
 * parameters. Kind 1 closes the app's activities, and any other kind opens a fixed membership
 * page. Both browser branches try a Custom Tab first, then fall back to a plain VIEW intent, and
 * show the network error string only if both launches throw.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;

import kotlin.jvm.internal.Intrinsics;

/**
 * Each instance serves one button, and kind fixes which branch onClick runs, so one activity can
 * register several of these listeners.
 */
public final class ActivationClickListener implements View.OnClickListener {
    public final int kind;
    public final ActivationGatewayActivity activity;

    public ActivationClickListener(ActivationGatewayActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ActivationGatewayActivity activationGatewayActivity = this.activity;
                int i = ActivationGatewayActivity.requestCode;
                // Taps are ignored while busy is set; otherwise each tap would make a new token
                // and overwrite pendingState.
                if (activationGatewayActivity.busy) return;
                String hwid = LicenseNative.getHwid(activationGatewayActivity);
                // With no hardware id, no request is built and only the generic error is shown.
                if (hwid == null) {
                    String string = activationGatewayActivity.getString(R.string.activation_error_generic);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    activationGatewayActivity.showError(string);
                    return;
                }
                ExecutorService backgroundExecutor = BackgroundExecutor.EXECUTOR;
                // Random OAuth state token, URL-safe base64 without padding or wrapping
                byte[] nonce = new byte[24];
                new SecureRandom().nextBytes(nonce);
                // 24 random bytes encode to exactly 32 characters, since 24 is a multiple of 3 and
                // no padding is needed.
                String state = Base64.encodeToString(nonce, 11);
                Intrinsics.checkNotNullExpressionValue(state, "encodeToString(...)");
                // The token is stored before launching, so pendingState holds it even when both
                // launches below fail.
                activationGatewayActivity.pendingState = state;
                // Trailing slashes are trimmed from the server URL, so a base ending in '/' or
                // '//' still joins "/oauth/start" with a single slash.
                Uri networkCall = Uri.parse(kotlin.text.StringsKt.trimEnd(ActivationGatewayActivity.serverUrl(), new char[]{'/'}) + "/oauth/start")
                        .buildUpon()
                        .appendQueryParameter("state", state)
                        .appendQueryParameter("hwid", hwid)
                        .build();
                Intrinsics.checkNotNullExpressionValue(networkCall, "build(...)");
                try {
                    androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                    builder.setShowTitle(true);
                    androidx.browser.customtabs.CustomTabsIntent seenIndexes = builder.build();
                    Intent seenCount = seenIndexes.intent;
                    seenCount.setData(networkCall);
                    activationGatewayActivity.startActivity(seenCount, seenIndexes.startAnimationBundle);
                } catch (Throwable unused) {
                    // Any Throwable from the Custom Tab launch, such as no app handling it, lands
                    // here and retries with any app that can view the URI.
                    try {
                        activationGatewayActivity.startActivity(new Intent("android.intent.action.VIEW", networkCall));
                    } catch (Throwable ignore) {
                        String trim = activationGatewayActivity.getString(R.string.activation_error_network);
                        Intrinsics.checkNotNullExpressionValue(trim, "getString(...)");
                        activationGatewayActivity.showError(trim);
                    }
                }
                break;
            }
            case 1: {
                ActivationGatewayActivity activationGatewayActivity2 = this.activity;
                int i = ActivationGatewayActivity.requestCode;
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity.
                activationGatewayActivity2.finishAffinity();
                break;
            }
            default: {
                ActivationGatewayActivity activationGatewayActivity3 = this.activity;
                int i = ActivationGatewayActivity.requestCode;
                // The page is fixed and not built from serverUrl, so it does not follow the server
                // setting.
                String trim2 = "https://www.patreon.com/cw/SampleCreator/membership";
                Uri networkCall2 = Uri.parse(trim2);
                // Uses the same Custom Tab, then VIEW intent, then error message sequence as the
                // sign-in branch.
                try {
                    androidx.browser.customtabs.CustomTabsIntent.Builder builder2 = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                    builder2.setShowTitle(true);
                    androidx.browser.customtabs.CustomTabsIntent seenIndexes2 = builder2.build();
                    Intent seenCount2 = seenIndexes2.intent;
                    seenCount2.setData(networkCall2);
                    activationGatewayActivity3.startActivity(seenCount2, seenIndexes2.startAnimationBundle);
                } catch (Throwable unused) {
                    try {
                        activationGatewayActivity3.startActivity(new Intent("android.intent.action.VIEW", networkCall2));
                    } catch (Throwable ignore) {
                        String trim3 = activationGatewayActivity3.getString(R.string.activation_error_network);
                        Intrinsics.checkNotNullExpressionValue(trim3, "getString(...)");
                        activationGatewayActivity3.showError(trim3);
                    }
                }
                break;
            }
        }
    }
}
