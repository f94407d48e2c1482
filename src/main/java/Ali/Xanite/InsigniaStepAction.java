/*
 * Runs one of the setup screen's step actions on click, chosen by the kind fixed at construction,
 * and acts on the activity it holds. Kind 0 turns networking on in the activity's preferences and
 * writes a 4-byte server address into the prepared config file. Kinds 1 and 2 launch or pick the
 * setup assistant, kind 3 opens a web page, kind 4 clears the stored disc and restarts
 * MainActivity, and any other kind records sign-up. Steps that change preferences or the config
 * file call refreshSteps afterwards so the step list shows the new state, and failures are
 * reported with showStatus rather than thrown.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Context;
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
 * Click action for the setup steps, chosen by kind. Every branch returns Unit.INSTANCE.
 */
public final class InsigniaStepAction implements Function0 {
    /**
     * Branch selector for invoke: 0 to 4 each have a case, and every other value, negative ones
     * included, falls to the sign-up default.
     */
    public final int kind;
    /**
     * Its prefs field is treated as lateinit: a null value throws an uninitialized-property
     * exception naming prefs.
     */
    public final InsigniaSetupActivity activity;

    public InsigniaStepAction(InsigniaSetupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        boolean started;
        switch (this.kind) {
            case 0:
                SharedPreferences prefs = this.activity.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Networking is enabled before the config file is prepared, so it stays on even
                // when preparation returns null or the address write fails.
                prefs.edit().putBoolean("setting_network_enable", true).apply();
                File configFile = this.activity.prepareConfigFile();
                // A null file means preparation did not fully succeed; the address write is
                // skipped but the step list is still refreshed.
                if (configFile == null) {
                    String status = activity.getString(R.string.insignia_prepare_partial);
                    activity.showStatus(status);
                    this.activity.refreshSteps();
                } else {
                    try {
                        byte[] dnsAddress = IpAddressUtils.serverAddressBytes;
                        // The length check and the loop work on a copy of the shared address
                        // array.
                        byte[] dnsBytes = Arrays.copyOf(dnsAddress, dnsAddress.length);
                        // Exactly four bytes are required because the loop below writes offsets
                        // 172 to 175; any other length is rejected here and reported through the
                        // catch.
                        if (dnsBytes.length != 4) {
                            throw new IllegalArgumentException("Xbox Live DNS must be a 4-byte IPv4 address.");
                        }
                        byte[] fileBytes = FilesKt.readBytes(configFile);
                        // If this throws, no byte has been changed or written yet.
                        XboxHelpers.verifyImage(configFile, fileBytes);
                        // Write the DNS address at offset 172; the checksum is refreshed only if it changed.
                        boolean changed = false;
                        for (int index = 0; index < 4; index++) {
                            // A file shorter than 176 bytes throws ArrayIndexOutOfBoundsException
                            // here, which the catch turns into the DNS-failed status.
                            if (fileBytes[index + 172] != dnsBytes[index]) {
                                fileBytes[index + 172] = dnsBytes[index];
                                changed = true;
                            }
                        }
                        if (changed) {
                            // The checksum is computed from the already updated bytes and stored
                            // with putInt at offset 96 before the whole array is written back in
                            // one call.
                            XboxHelpers.putInt(fileBytes, 96, XboxHelpers.checksum(fileBytes, 100, 92));
                            FilesKt.writeBytes(configFile, fileBytes);
                        }
                        String status = activity.getString(R.string.insignia_step1_result);
                        activity.showStatus(status);
                    } catch (Throwable error) {
                        String message = error.getMessage();
                        if (message == null) {
                            message = error.getClass().getSimpleName();
                        }
                        String status = activity.getString(R.string.insignia_dns_failed, message);
                        activity.showStatus(status);
                    }
                    // Runs after both success and failure, so the steps reflect whatever state the
                    // file was left in.
                    this.activity.refreshSteps();
                }
                return Unit.INSTANCE;
            case 1:
                // Installed with a stored URI launches it and closes this screen; installed
                // without one asks the user to pick it; not installed opens the download page.
                if (this.activity.isSetupAssistantInstalled()) {
                    SharedPreferences assistantPrefs = this.activity.prefs;
                    if (assistantPrefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    String storedUri = assistantPrefs.getString("insigniaSetupUri", null);
                    // Both null and an empty string count as no stored URI.
                    if (storedUri != null && storedUri.length() != 0) {
                        try {
                            Uri setupUri = Uri.parse(storedUri);
                            XboxHelpers.launch(this.activity, setupUri, "insignia-setup-assistant");
                            // finish runs only when launch returns without throwing; a failure
                            // keeps this screen open with the boot-failed status.
                            this.activity.finish();
                        } catch (Exception e) {
                            this.activity.showStatus(this.activity.getString(R.string.insignia_boot_failed));
                        }
                    } else {
                        this.activity.pickSetupAssistant();
                    }
                } else {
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
                try {
                    // commit writes synchronously, so the removed disc keys and skip_game_picker
                    // are stored before MainActivity is started.
                    activity.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).edit().remove("dvdUri").remove("dvdPath").putBoolean("skip_game_picker", true).commit();
                    // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task,
                    // removing this activity and the rest of the old task.
                    activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    activity.finish();
                    started = true;
                } catch (Exception e) {
                    started = false;
                }
                // started is false only when one of the calls above threw, in which case this
                // activity stays open and shows the failure.
                if (!started) {
                    String status = activity.getString(R.string.insignia_dashboard_boot_failed);
                    activity.showStatus(status);
                }
                return Unit.INSTANCE;
            default:
                SharedPreferences signUpPrefs = this.activity.prefs;
                if (signUpPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Reached for every kind not handled above; the list is refreshed so the sign-up
                // step shows as done.
                signUpPrefs.edit().putBoolean("insignia_signed_up", true).apply();
                this.activity.refreshSteps();
                return Unit.INSTANCE;
        }
    }
}
