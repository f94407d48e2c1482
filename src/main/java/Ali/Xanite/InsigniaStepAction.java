package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Click action for the setup steps, chosen by kind. Every branch returns r3.j.a.
 */
public final class InsigniaStepAction implements Function0 {
    public final int kind;
    public final InsigniaSetupActivity activity;

    public InsigniaStepAction(InsigniaSetupActivity insigniaSetupActivity, int i) {
        this.kind = i;
        this.activity = insigniaSetupActivity;
    }

    @Override
    public final Object invoke() {
        boolean started;
        switch (this.kind) {
            case 0:
                SharedPreferences sharedPreferences3 = this.activity.prefs;
                if (sharedPreferences3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Stored before the config file is touched, so the setting stays on even if
                // preparation or patching fails.
                sharedPreferences3.edit().putBoolean("setting_network_enable", true).apply();
                File configFile = this.activity.prepareConfigFile();
                if (configFile == null) {
                    InsigniaSetupActivity insigniaSetupActivity = this.activity;
                    String string2 = insigniaSetupActivity.getString(R.string.insignia_prepare_partial);
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                    insigniaSetupActivity.showStatus(string2);
                    this.activity.refreshSteps();
                } else {
                    try {
                        byte[] dnsAddress = IpAddressUtils.serverAddressBytes;
                        // Copied so the shared array is never changed here.
                        byte[] dnsBytes = Arrays.copyOf(dnsAddress, dnsAddress.length);
                        Intrinsics.checkNotNullExpressionValue(dnsBytes, "copyOf(...)");
                        // Exactly four bytes are written at offset 172, so any other length is
                        // rejected before the file is read.
                        if (dnsBytes.length != 4) {
                            throw new IllegalArgumentException("Xbox Live DNS must be a 4-byte IPv4 address.");
                        }
                        byte[] fileBytes = FilesKt.readBytes(configFile);
                        XboxHelpers.verifyImage(configFile, fileBytes);
                        // Write the DNS address at offset 172; the checksum is refreshed only if it changed.
                        int i = 0;
                        for (int i2 = 0; i2 < 4; i2++) {
                            if (fileBytes[i2 + 172] != dnsBytes[i2]) {
                                fileBytes[i2 + 172] = dnsBytes[i2];
                                i = 1;
                            }
                        }
                        if (i != 0) {
                            // The checksum at offset 96 covers 92 bytes starting at offset 100,
                            // i.e. bytes 100 to 191, which include the address bytes 172 to 175.
                            XboxHelpers.putInt(fileBytes, 96, XboxHelpers.checksum(fileBytes, 100, 92));
                            FilesKt.writeBytes(configFile, fileBytes);
                        }
                        InsigniaSetupActivity insigniaSetupActivity2 = this.activity;
                        String string3 = insigniaSetupActivity2.getString(R.string.insignia_step1_result);
                        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                        insigniaSetupActivity2.showStatus(string3);
                    } catch (Throwable error) {
                        InsigniaSetupActivity insigniaSetupActivity3 = this.activity;
                        int i3 = R.string.insignia_dns_failed;
                        // Exceptions without a message show their class name instead.
                        String message = error.getMessage();
                        if (message == null) {
                            message = error.getClass().getSimpleName();
                        }
                        String string4 = insigniaSetupActivity3.getString(i3, message);
                        Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                        insigniaSetupActivity3.showStatus(string4);
                    }
                    // Runs after both success and failure so the step list reflects the new state.
                    this.activity.refreshSteps();
                }
                return Unit.INSTANCE;
            case 1:
                if (this.activity.isSetupAssistantInstalled()) {
                    SharedPreferences sharedPreferences = this.activity.prefs;
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    String string = sharedPreferences.getString("insigniaSetupUri", null);
                    // No stored URI: the user is asked to pick the assistant again instead of
                    // launching.
                    if (string != null && string.length() != 0) {
                        try {
                            Uri setupUri = Uri.parse(string);
                            Intrinsics.checkNotNullExpressionValue(setupUri, "parse(...)");
                            XboxHelpers.launch(this.activity, setupUri, "insignia-setup-assistant");
                            this.activity.finish();
                        } catch (Exception unused) {
                            this.activity.showStatus(this.activity.getString(R.string.insignia_boot_failed));
                        }
                    } else {
                        this.activity.pickSetupAssistant();
                    }
                } else {
                    // Not installed: the download page is opened instead.
                    this.activity.openUrl(this.activity.getString(R.string.insignia_url_setup_download));
                }
                return Unit.INSTANCE;
            case 2:
                this.activity.pickSetupAssistant();
                return Unit.INSTANCE;
            case 3:
                this.activity.openUrl(this.activity.getString(R.string.insignia_url_site));
                return Unit.INSTANCE;
            case 4:
                InsigniaSetupActivity setupActivity = this.activity;
                Intrinsics.checkNotNullParameter(setupActivity, "this$0");
                try {
                    // commit() writes synchronously, so the removed entries and the flag are
                    // stored before the new activity starts.
                    setupActivity.getSharedPreferences("xaniteog_prefs", 0).edit().remove("dvdUri").remove("dvdPath").putBoolean("skip_game_picker", true).commit();
                    setupActivity.startActivity(new Intent(setupActivity, (Class<?>) MainActivity.class).addFlags(335544320));
                    setupActivity.finish();
                    started = true;
                } catch (Exception unused2) {
                    started = false;
                }
                // Any failure while saving or starting leaves this activity open and shows a
                // status message.
                if (!started) {
                    InsigniaSetupActivity insigniaSetupActivity4 = this.activity;
                    String string5 = insigniaSetupActivity4.getString(R.string.insignia_dashboard_boot_failed);
                    Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
                    insigniaSetupActivity4.showStatus(string5);
                }
                return Unit.INSTANCE;
            // Marks the sign-up step as done and redraws the steps.
            default:
                SharedPreferences sharedPreferences2 = this.activity.prefs;
                if (sharedPreferences2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                sharedPreferences2.edit().putBoolean("insignia_signed_up", true).apply();
                this.activity.refreshSteps();
                return Unit.INSTANCE;
        }
    }
}
