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
 * One class serves four startup tasks, chosen by kind. Every instance built by create keeps the
 * kind it was made with.
 */
public final class EmulatorStartupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    // Selects the task: 0 profile setup, 1 GPU driver path, 2 frame limit migration, other GPU probe
    public final int kind;
    public final XeniaEmulatorActivity activity;

    public EmulatorStartupCoroutine(XeniaEmulatorActivity xeniaEmulatorActivity, Continuation continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.activity = xeniaEmulatorActivity;
    }

    /**
     * Each call runs on a fresh instance. Kinds 1 and 2 always return Unit, while kind 0 and the
     * GPU probe return the body's Boolean.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (i) {
            case 0:
                EmulatorStartupCoroutine create = (EmulatorStartupCoroutine) create(coroutineScope, continuation);
                return create.invokeSuspend(Unit.INSTANCE);
            case 1:
                EmulatorStartupCoroutine create2 = (EmulatorStartupCoroutine) create(coroutineScope, continuation);
                Unit unit2 = Unit.INSTANCE;
                create2.invokeSuspend(unit2);
                return unit2;
            case 2:
                EmulatorStartupCoroutine c = (EmulatorStartupCoroutine) create(coroutineScope, continuation);
                Unit unit3 = Unit.INSTANCE;
                c.invokeSuspend(unit3);
                return unit3;
            default:
                EmulatorStartupCoroutine create4 = (EmulatorStartupCoroutine) create(coroutineScope, continuation);
                return create4.invokeSuspend(Unit.INSTANCE);
        }
    }

    /**
     * Kinds 0 to 2 are copied through. Any other kind becomes 3, which still selects the GPU probe
     * in invokeSuspend.
     */
    @Override
    public final Continuation create(Object value, Continuation completion) {
        int i = this.kind;
        switch (i) {
            case 0:
                return new EmulatorStartupCoroutine(this.activity, completion, 0);
            case 1:
                return new EmulatorStartupCoroutine(this.activity, completion, 1);
            case 2:
                return new EmulatorStartupCoroutine(this.activity, completion, 2);
            default:
                return new EmulatorStartupCoroutine(this.activity, completion, 3);
        }
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        int i = this.kind;
        XeniaEmulatorActivity activity = this.activity;
        switch (i) {
            case 0: {
                ResultKt.throwOnFailure($result);
                Context ctx = activity;
                Emulator core = Emulator.get;
                boolean result = false;
                // Without a loaded core, no profile is set up and the result stays false.
                if (core == null) {
                    Log.w("Xbox360Profile", "Xenia core not loaded; cannot set up a profile");
                } else {
                    try {
                        String root = AppPaths.getBaseDir().getAbsolutePath();
                        String content = new File(root, "content").getAbsolutePath();
                        Emulator.ProfileInfo[] listed = core.list_profiles(content);
                        String xuid = null;
                        Emulator.ProfileInfo existing;
                        // Only the first listed profile is used. A null or empty list leads to
                        // creating a new profile.
                        if (listed != null && listed.length != 0) {
                            existing = listed[0];
                        } else {
                            existing = null;
                        }
                        String gamertag = ctx.getSharedPreferences("xaniteog_prefs", 0).getString("x360_gamertag", null);
                        // An invalid stored gamertag counts as missing and falls back to "Xenra".
                        if (gamertag == null || !GamertagValidator.isValid(gamertag)) {
                            gamertag = null;
                        }
                        if (gamertag == null) {
                            gamertag = "Xenra";
                        }
                        String existingXuid;
                        // An existing XUID is reused. A new profile is created only when there is
                        // no profile or its XUID is null.
                        if (existing != null && (existingXuid = existing.xuid) != null) {
                            xuid = existingXuid;
                        } else {
                            LinkedHashMap linkedHashMap = SettingsCatalog.settings;
                            Object setting = linkedHashMap.get("XConfig|user_language");
                            ListChoiceSetting setting2 = setting instanceof ListChoiceSetting ? (ListChoiceSetting) setting : null;
                            Integer intOrNull;
                            int myLang;
                            // Language and country come from the settings' default values, not a
                            // user choice. They fall back to 1 and 103 when the setting is absent,
                            // not a list, or not numeric.
                            if (setting2 != null && (intOrNull = StringsKt.toIntOrNull(setting2.defaultValue)) != null) {
                                myLang = intOrNull;
                            } else {
                                myLang = 1;
                            }
                            Object setting3 = linkedHashMap.get("XConfig|user_country");
                            ListChoiceSetting setting4 = setting3 instanceof ListChoiceSetting ? (ListChoiceSetting) setting3 : null;
                            Integer intOrNull2;
                            int myCountry;
                            if (setting4 != null && (intOrNull2 = StringsKt.toIntOrNull(setting4.defaultValue)) != null) {
                                myCountry = intOrNull2;
                            } else {
                                myCountry = 103;
                            }
                            // A null result leaves xuid null, which is reported below as a
                            // failure.
                            String created = core.create_profile(content, gamertag, myLang, myCountry);
                            if (created != null) {
                                Log.i("Xbox360Profile", "Created 360 profile ".concat(gamertag));
                                xuid = created;
                            }
                        }
                        // Locale.ROOT keeps the upper-casing the same on every device locale.
                        if (xuid != null && !StringsKt.isBlank(xuid)) {
                            String upperCase = xuid.toUpperCase(Locale.ROOT);
                            ProfileSigner.signProfileIntoSlot0(upperCase, ctx);
                            result = true;
                        } else {
                            Log.w("Xbox360Profile", "No profile available and create_profile failed");
                        }
                    } catch (Throwable t) {
                        Log.e("Xbox360Profile", "Profile setup failed; booting signed out", t);
                    }
                }
                // True only when a profile was signed into slot 0.
                return Boolean.valueOf(result);
            }
            case 1: {
                Unit unit = Unit.INSTANCE;
                ResultKt.throwOnFailure($result);
                Context ctx = activity;
                String emptyPath = "";
                Object myGpu;
                try {
                    myGpu = FileUtils.resolveGpuDriver(ctx);
                } catch (Throwable t2) {
                    // A resolver failure is wrapped rather than thrown, so the step still runs
                    // with an empty path.
                    myGpu = ResultKt.createFailure(t2);
                }
                Throwable exceptionOrNull = myGpu instanceof Failure ? ((Failure) myGpu).exception : null;
                if (exceptionOrNull != null) {
                    Log.w("Xbox360GpuDriver", "Could not resolve the GPU driver", exceptionOrNull);
                }
                // A failed resolve yields "", which is stored as is and logged as "system".
                String str4 = (String) (myGpu instanceof Failure ? "" : myGpu);
                Object result2;
                try {
                    Context applicationContext = ctx.getApplicationContext();
                    ConfigManager configManager = new ConfigManager(applicationContext);
                    // The read handle is closed and the write handle released, each in finally, so
                    // a throw cannot leave either open.
                    SettingsDatabase currentDb = configManager.loadConfigFromString();
                    String string;
                    try {
                        string = currentDb.getString("Vulkan", "vulkan_lib_path");
                    } finally {
                        currentDb.close();
                    }
                    // A stored null counts as "". The value is written only when it differs, so an
                    // unresolved driver clears a previously stored path.
                    if (!(string != null ? string : emptyPath).equals(str4)) {
                        SettingsDatabase db = configManager.loadConfig();
                        try {
                            db.putString("Vulkan", "vulkan_lib_path", str4);
                        } finally {
                            db.close();
                        }
                        Log.i("Xbox360GpuDriver",
                                "360 GPU driver: " + String.valueOf(str4.length() == 0 ? "system" : str4));
                    }
                    result2 = unit;
                } catch (Throwable t3) {
                    result2 = ResultKt.createFailure(t3);
                }
                Throwable exceptionOrNull2 = result2 instanceof Failure ? ((Failure) result2).exception : null;
                if (exceptionOrNull2 != null) {
                    Log.e("Xbox360GpuDriver", "Failed to write the 360 GPU driver path", exceptionOrNull2);
                }
                // Errors here are only logged. Startup continues either way.
                return unit;
            }
            case 2: {
                ResultKt.throwOnFailure($result);
                Context ctx2 = activity;
                SharedPreferences prefs = ctx2.getSharedPreferences("xaniteog_prefs", 0);
                String str6 = "x360_adaptive_framelimit_migrated_v1";
                // A one-time migration, gated by a flag in the same prefs file.
                if (!prefs.getBoolean(str6, false)) {
                    Object migration;
                    try {
                        Context applicationContext2 = ctx2.getApplicationContext();
                        SettingsDatabase db2 = new ConfigManager(applicationContext2).loadConfig();
                        try {
                            db2.putBoolean("GPU", "framerate_limit_adaptive", true);
                        } finally {
                            db2.close();
                        }
                        // The return value of Log.i only serves as a non-failure marker.
                        migration = Log.i("Xbox360Migrations", "Enabled the adaptive frame limit on an existing install");
                    } catch (Throwable t4) {
                        migration = ResultKt.createFailure(t4);
                    }
                    Throwable exceptionOrNull3 = migration instanceof Failure ? ((Failure) migration).exception : null;
                    if (exceptionOrNull3 != null) {
                        Log.e("Xbox360Migrations", "Could not enable the adaptive frame limit", exceptionOrNull3);
                    } else {
                        // The flag is set only after the write succeeds, so a failed write is
                        // retried on the next start.
                        prefs.edit().putBoolean(str6, true).apply();
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                ResultKt.throwOnFailure($result);
                Context applicationContext3 = activity.getApplicationContext();
                boolean result;
                // Locking on ConfigKeys.class stops concurrent probes from both initialising or
                // both calling into Vulkan.
                synchronized (AppEnvironment.class) {
                    AppEnvironment.init(applicationContext3);
                    result = true;
                    // The Vulkan device name is probed only once per process
                    if (!AppEnvironment.gpuInitialized) {
                        AppEnvironment.gpuInitialized = true;
                        XeniaStorage.vulkanInfo = ProcessorInfo.gpu_get_physical_device_name_vk();
                    }
                    // A null name gives false on this and every later call, because the probe is
                    // never retried once the flag is set.
                    if (XeniaStorage.vulkanInfo == null) {
                        result = false;
                    }
                }
                return Boolean.valueOf(result);
            }
        }
    }
}
