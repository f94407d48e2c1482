/*
 * Writes a profile XUID into login slot 0 of the Profiles config section, first reading the stored
 * value and skipping the write when it already matches.
 */
package Ali.Xanite;

import android.content.Context;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;
import app.settings.ConfigManager;
import app.settings.SettingsDatabase;

public abstract class ProfileSigner {
    public static void signProfileIntoSlot0(String xuid, Context context) {
        // ConfigManager is always built on the application context, whatever context the caller
        // passes.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        ConfigManager configManager = new ConfigManager(applicationContext);
        Object storedXuid;
        try {
            SettingsDatabase readDb = configManager.loadConfigFromString();
            try {
                storedXuid = readDb.getString("Profiles", "logged_profile_slot_0_xuid");
            } finally {
                readDb.close();
            }
        } catch (Throwable th) {
            // A read failure becomes a Result failure, which the check below treats as null, so
            // the write goes ahead unless xuid is null too.
            storedXuid = kotlin.ResultKt.createFailure(th);
        }
        // Nothing to write when slot 0 already holds this profile
        if (kotlin.text.StringsKt.equals((String)(storedXuid instanceof kotlin.Result.Failure ? null : storedXuid), xuid, false)) {
            return;
        }
        // Reached when the stored value differs, including by letter case only, since the
        // comparison above passes ignoreCase false.
        SettingsDatabase db = configManager.loadConfig();
        try {
            db.putString("Profiles", "logged_profile_slot_0_xuid", xuid);
        } finally {
            // close() runs in finally, so the write is saved even if putString throws.
            db.close();
        }

        Log.i("Xbox360Profile", "Signed profile " + xuid + " into slot 0");
    }
}
