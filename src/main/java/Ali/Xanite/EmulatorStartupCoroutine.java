/*
 * Runs one of four emulator startup tasks as a Kotlin coroutine body, chosen by kind. Kind 0 finds
 * or creates a console profile and signs it into slot 0. Kind 1 stores the resolved GPU driver
 * path in the Vulkan config. Kind 2 enables the adaptive frame limit once per install. Any other
 * kind probes the Vulkan device name once per process. invoke builds a fresh instance through
 * create and runs its invokeSuspend at once. No branch suspends, and every branch catches its own
 * failures and reports them through the return value or the log, not by throwing.
 */
package Ali.Xanite;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.settings.ConfigManager;
import app.settings.ListChoiceSetting;
import app.settings.SettingsDatabase;
import settings.SettingsCatalog;
import kotlin.ResultKt;
import kotlin.text.StringsKt;
import kotlin.Result.Failure;
import kotlin.Unit;
import app.paths.AppEnvironment;
import storage.XeniaStorage;
import app.paths.AppPaths;
import fenlefen.compose.Emulator;
import fenlefen.hardware.ProcessorInfo;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;

/**
 * The same class serves every task; kind is copied through create, so a coroutine keeps the task
 * it was built for.
 */
public final class EmulatorStartupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    // Selects the task: 0 profile setup, 1 GPU driver path, 2 frame limit migration, other GPU probe
    public final int kind;
    public final XeniaEmulatorActivity activity;

    public EmulatorStartupCoroutine(XeniaEmulatorActivity activity, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        int kind = this.kind;
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        switch (kind) {
            case 0:
                // Kinds 0 and 3 return the Boolean from invokeSuspend, while kinds 1 and 2 always
                // return Unit whatever their task did.
                EmulatorStartupCoroutine profileSetup = (EmulatorStartupCoroutine) create(coroutineScope, continuation);
                return profileSetup.invokeSuspend(Unit.INSTANCE);
            case 1:
                EmulatorStartupCoroutine driverPathStep = (EmulatorStartupCoroutine) create(coroutineScope, continuation);
                Unit driverResult = Unit.INSTANCE;
                driverPathStep.invokeSuspend(driverResult);
                return driverResult;
            case 2:
                EmulatorStartupCoroutine migrationStep = (EmulatorStartupCoroutine) create(coroutineScope, continuation);
                Unit migrationResult = Unit.INSTANCE;
                migrationStep.invokeSuspend(migrationResult);
                return migrationResult;
            default:
                EmulatorStartupCoroutine gpuProbe = (EmulatorStartupCoroutine) create(coroutineScope, continuation);
                return gpuProbe.invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                return new EmulatorStartupCoroutine(this.activity, completion, 0);
            case 1:
                return new EmulatorStartupCoroutine(this.activity, completion, 1);
            case 2:
                return new EmulatorStartupCoroutine(this.activity, completion, 2);
            default:
                // Any kind other than 0, 1 or 2 is normalised to 3, which still reaches the
                // default branch.
                return new EmulatorStartupCoroutine(this.activity, completion, 3);
        }
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        int kind = this.kind;
        XeniaEmulatorActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // Rethrows a failed resume value. Fresh runs always pass Unit, so this does not
                // throw there.
                ResultKt.throwOnFailure($result);
                Emulator core = Emulator.get;
                boolean result = false;
                if (core == null) {
                    Log.w("Xbox360Profile", "Xenia core not loaded; cannot set up a profile");
                } else {
                    try {
                        String root = AppPaths.getBaseDir().getAbsolutePath();
                        String content = new File(root, "content").getAbsolutePath();
                        Emulator.ProfileInfo[] listed = core.list_profiles(content);
                        String xuid = null;
                        Emulator.ProfileInfo existing;
                        // Only the first listed profile is considered; a null or empty list leads
                        // to creating one.
                        if (listed != null && listed.length != 0) {
                            existing = listed[0];
                        } else {
                            existing = null;
                        }
                        String gamertag = activity.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).getString("x360_gamertag", null);
                        // A stored gamertag that fails validation is treated as absent and
                        // replaced by the fixed fallback. The gamertag is only used when a new
                        // profile has to be created.
                        if (gamertag == null || !GamertagValidator.isValid(gamertag)) {
                            gamertag = null;
                        }
                        if (gamertag == null) {
                            gamertag = "Xenra";
                        }
                        String existingXuid;
                        // An existing profile without an xuid also goes to the creation path, so a
                        // second profile may be created alongside it.
                        if (existing != null && (existingXuid = existing.xuid) != null) {
                            xuid = existingXuid;
                        } else {
                            LinkedHashMap catalog = SettingsCatalog.settings;
                            Object languageEntry = catalog.get("XConfig|user_language");
                            ListChoiceSetting languageSetting = languageEntry instanceof ListChoiceSetting ? (ListChoiceSetting) languageEntry : null;
                            Integer languageCode;
                            int language;
                            // The language and country for a new profile come from the catalog
                            // defaults. A missing entry, a different setting type or a non-numeric
                            // default falls back to 1 and 103.
                            if (languageSetting != null && (languageCode = StringsKt.toIntOrNull(languageSetting.defaultValue)) != null) {
                                language = languageCode;
                            } else {
                                language = 1;
                            }
                            Object countryEntry = catalog.get("XConfig|user_country");
                            ListChoiceSetting countrySetting = countryEntry instanceof ListChoiceSetting ? (ListChoiceSetting) countryEntry : null;
                            Integer countryCode;
                            int country;
                            if (countrySetting != null && (countryCode = StringsKt.toIntOrNull(countrySetting.defaultValue)) != null) {
                                country = countryCode;
                            } else {
                                country = 103;
                            }
                            String created = core.create_profile(content, gamertag, language, country);
                            if (created != null) {
                                Log.i("Xbox360Profile", "Created 360 profile ".concat(gamertag));
                                xuid = created;
                            }
                        }
                        // Success needs a non-blank xuid from either path. A failed creation
                        // returns null, which lands in the warning branch, and result stays false.
                        if (xuid != null && !StringsKt.isBlank(xuid)) {
                            // Locale.ROOT keeps the uppercasing independent of the device
                            // language, so letters such as i are not mapped to locale-specific
                            // forms.
                            String upperXuid = xuid.toUpperCase(Locale.ROOT);
                            ProfileSigner.signProfileIntoSlot0(upperXuid, activity);
                            result = true;
                        } else {
                            Log.w("Xbox360Profile", "No profile available and create_profile failed");
                        }
                    } catch (Throwable t) {
                        Log.e("Xbox360Profile", "Profile setup failed; booting signed out", t);
                    }
                }
                return Boolean.valueOf(result);
            }
            case 1: {
                Unit unit = Unit.INSTANCE;
                ResultKt.throwOnFailure($result);
                Object driverPath;
                try {
                    // An exception from resolving is wrapped as a Result failure, so the same path
                    // handles thrown and wrapped errors.
                    driverPath = FileUtils.resolveGpuDriver(activity);
                } catch (Throwable resolveFailure) {
                    driverPath = ResultKt.createFailure(resolveFailure);
                }
                Throwable resolveError = driverPath instanceof Failure ? ((Failure) driverPath).exception : null;
                if (resolveError != null) {
                    Log.w("Xbox360GpuDriver", "Could not resolve the GPU driver", resolveError);
                }
                // A failed resolve becomes the empty string, which the log below reports as the
                // system driver.
                String libPath = (String) (driverPath instanceof Failure ? "" : driverPath);
                Object writeResult;
                try {
                    Context applicationContext = activity.getApplicationContext();
                    ConfigManager configManager = new ConfigManager(applicationContext);
                    // Compares against the stored value first, so the config is opened for writing
                    // only when the path changed. A missing stored value counts as empty; for
                    // example, null stored and "" resolved means no write.
                    SettingsDatabase currentDb = configManager.loadConfigFromString();
                    String storedPath;
                    try {
                        storedPath = currentDb.getString("Vulkan", "vulkan_lib_path");
                    } finally {
                        currentDb.close();
                    }
                    if (!(storedPath != null ? storedPath : "").equals(libPath)) {
                        SettingsDatabase db = configManager.loadConfig();
                        try {
                            db.putString("Vulkan", "vulkan_lib_path", libPath);
                        } finally {
                            db.close();
                        }
                        Log.i("Xbox360GpuDriver",
                                "360 GPU driver: " + String.valueOf(libPath.length() == 0 ? "system" : libPath));
                    }
                    writeResult = unit;
                } catch (Throwable writeFailure) {
                    writeResult = ResultKt.createFailure(writeFailure);
                }
                Throwable writeError = writeResult instanceof Failure ? ((Failure) writeResult).exception : null;
                if (writeError != null) {
                    Log.e("Xbox360GpuDriver", "Failed to write the 360 GPU driver path", writeError);
                }
                // Write failures are only logged, and the task finishes normally either way.
                return unit;
            }
            case 2: {
                ResultKt.throwOnFailure($result);
                SharedPreferences prefs = activity.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE);
                String migratedKey = "x360_adaptive_framelimit_migrated_v1";
                // Runs once per install. The flag is saved only after a successful write, so a
                // failed migration is retried on the next launch.
                if (!prefs.getBoolean(migratedKey, false)) {
                    Object migration;
                    try {
                        Context applicationContext = activity.getApplicationContext();
                        SettingsDatabase db = new ConfigManager(applicationContext).loadConfig();
                        try {
                            db.putBoolean("GPU", "framerate_limit_adaptive", true);
                        } finally {
                            db.close();
                        }
                        // Log.i's int return value is kept only to tell success apart from a
                        // Failure.
                        migration = Log.i("Xbox360Migrations", "Enabled the adaptive frame limit on an existing install");
                    } catch (Throwable migrationFailure) {
                        migration = ResultKt.createFailure(migrationFailure);
                    }
                    Throwable migrationError = migration instanceof Failure ? ((Failure) migration).exception : null;
                    if (migrationError != null) {
                        Log.e("Xbox360Migrations", "Could not enable the adaptive frame limit", migrationError);
                    } else {
                        prefs.edit().putBoolean(migratedKey, true).apply();
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                ResultKt.throwOnFailure($result);
                Context probeContext = activity.getApplicationContext();
                boolean result;
                // Locking on AppEnvironment.class stops concurrent probes from both initialising or
                // both calling into Vulkan.
                synchronized (AppEnvironment.class) {
                    AppEnvironment.init(probeContext);
                    result = true;
                    // The Vulkan device name is probed only once per process
                    if (!AppEnvironment.gpuInitialized) {
                        // The flag is set before the probe, so a probe that returns null is not
                        // repeated. Later calls then return false for as long as vulkanInfo stays
                        // null.
                        AppEnvironment.gpuInitialized = true;
                        XeniaStorage.vulkanInfo = ProcessorInfo.gpu_get_physical_device_name_vk();
                    }
                    // result depends on the cached name, not on whether this call ran the probe,
                    // so every caller gets the same answer.
                    if (XeniaStorage.vulkanInfo == null) {
                        result = false;
                    }
                }
                return Boolean.valueOf(result);
            }
        }
    }
}
