package Ali.Xanite;

import android.content.Context;
import android.util.Log;

import g4.Intrinsics;
import app.settings.ConfigManager;
import app.settings.SettingsDatabase;

public abstract class ProfileSigner {
    /**
     * Stores xuid as the slot 0 profile under Profiles. It returns early when the stored value
     * already matches.
     */
    public static void signProfileIntoSlot0(String xuid, Context context) {
        Context applicationContext = context.getApplicationContext();
        Intrinsics.d(applicationContext, "getApplicationContext(...)");
        ConfigManager configManager = new ConfigManager(applicationContext);
        Object storedXuid;
        // Read failures are caught, so a failed read never stops the sign-in.
        try {
            SettingsDatabase readDb = configManager.openForRead();
            try {
                storedXuid = readDb.getValue("Profiles", "logged_profile_slot_0_xuid");
            } finally {
                readDb.close();
            }
        } catch (Throwable th) {
            storedXuid = p5.d_2.m(th);
        }
        // Nothing to write when slot 0 already holds this profile
        if (o4.n_2.f0((String)(storedXuid instanceof r3.e_2 ? null : storedXuid), xuid)) {
            return;
        }
        SettingsDatabase db = configManager.loadConfig();
        try {
            db.setValue("Profiles", "logged_profile_slot_0_xuid", xuid);
        } finally {
            // Commit runs in finally, so it happens even if setValue throws.
            db.commit();
        }

        Log.i("Xbox360Profile", "Signed profile " + xuid + " into slot 0");
    }
}
