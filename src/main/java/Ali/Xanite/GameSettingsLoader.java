/*
 * A coroutine body with two jobs chosen by label. With label 0 it builds the per-game settings
 * view for a game key and, if the view is not yet dirty, readies startup and loads its config
 * store, giving null on any failure. With any other label it resolves a title id for a game entry,
 * trying the stored id first and then reading the file by format through a parser or the native
 * core. invoke always runs a fresh copy from create, so the scope and captured values are copied
 * into a new instance before invokeSuspend reads them.
 */
package Ali.Xanite;

import android.content.Context;
import android.util.Log;

import xbox360.GameEntry;
import games.GameFormat;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import metadata.GameHeader;
import metadata.GameMetadataSource;
import metadata.PackageHeader;

import app.paths.AppEnvironment;
import fenlefen.compose.StartupManager;

import fenlefen.compose.Emulator;

public final class GameSettingsLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the branch in invoke, create and invokeSuspend. 0 means the settings load and any
     * other value means the title-id lookup; create turns every non-zero label into 4.
     */
    public final int label;
    /**
     * Holds the activity for label 0 or the GameEntry otherwise; the three-argument constructor
     * leaves it null.
     */
    public Object scope;
    /**
     * The game key string for label 0; the title-id branch carries it through create but never
     * reads it.
     */
    public final Object captured;

    public GameSettingsLoader(Object scope, Object captured, Continuation continuation, int label) {
        super(2, continuation);
        this.label = label;
        this.scope = scope;
        this.captured = captured;
    }

    public GameSettingsLoader(Object captured, Continuation continuation, int label) {
        super(2, continuation);
        this.label = label;
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        // Both cases do the same thing: build a copy through create and run it with Unit, so each
        // invocation starts on its own instance.
        switch (this.label) {
            case 0:
                return ((GameSettingsLoader) create((CoroutineScope) receiver, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((GameSettingsLoader) create((CoroutineScope) receiver, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (this.label) {
            case 0:
                // Keeps label 0, while the default branch rebuilds with label 4, so a copy keeps
                // its job but loses any other non-zero label value.
                return new GameSettingsLoader((Xbox360GameSettingsActivity) this.scope, (String) this.captured, continuation, 0);
            default:
                return new GameSettingsLoader((GameEntry) this.scope, this.captured, continuation, 4);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            switch (this.label) {
                case 0: {
                    // Throws if the resume value is a failed Result; for the Unit passed by invoke
                    // it does nothing.
                    ResultKt.throwOnFailure(result);
                    Context context = (Xbox360GameSettingsActivity) this.scope;
                    String gameKey = (String) this.captured;
                    PerGameSettingsView perGameSettingsView = new PerGameSettingsView(gameKey, context);
                    // Setup runs only while the view is not yet dirty. A successful load sets
                    // dirty, so setup is skipped next time.
                    if (!perGameSettingsView.dirty) {
                        try {
                            // Startup and the native library are readied before the load. Any
                            // Throwable here, including a failed library load, is logged and
                            // yields null instead of propagating.
                            AppEnvironment.init(context.getApplicationContext());
                            StartupManager.INSTANCE.start();
                            perGameSettingsView.configStore.load();
                            perGameSettingsView.dirty = true;
                        } catch (Throwable th) {
                            Log.e("Xenia360GameSettings", "per-game Xenia settings unavailable for ".concat(perGameSettingsView.gameKey), th);
                            // Null tells the caller no settings are available, and the partly set
                            // up view is dropped.
                            return null;
                        }
                    }
                    // Returned both when freshly loaded and when the view was already dirty.
                    return perGameSettingsView;
                }
                default: {
                    ResultKt.throwOnFailure(result);
                    GameEntry gameEntry = (GameEntry) this.scope;
                    String titleId = gameEntry.titleId;
                    GameFormat format = gameEntry.format;
                    String path = gameEntry.path;
                    if (titleId != null) {
                        // A blank id or the all-zero id counts as missing, so the lookup falls
                        // through to reading the file.
                        if (StringsKt.isBlank(titleId) || titleId.equals("00000000")) {
                            titleId = null;
                        }
                        if (titleId != null) {
                            return titleId;
                        }
                    }
                    // Formats 0, 1 and 3 are read by the native core, 2 and 4 by their own parsers.
                    int ordinal = format.ordinal();
                    if (ordinal != 0 && ordinal != 1) {
                        if (ordinal == 2) {
                            // The parsed header's id is returned as is, without the blank or
                            // all-zero filter applied to the stored and native ids.
                            GameHeader gameHeader = GameMetadataSource.readGameHeader(path);
                            if (gameHeader != null) {
                                return gameHeader.titleId;
                            }
                            return null;
                        }
                        if (ordinal != 3) {
                            if (ordinal != 4) {
                                // Any ordinal above 4 throws here instead of returning null, and
                                // the outer catch rethrows it unchanged.
                                throw new NoWhenBranchMatchedException();
                            }
                            PackageHeader packageHeader = GameMetadataSource.readPackageHeader(path);
                            if (packageHeader != null) {
                                return packageHeader.titleId;
                            }
                            return null;
                        }
                    }
                    // Ordinals 0, 1 and 3 reach this point.
                    Intrinsics.checkNotNullParameter(path, "path");
                    Intrinsics.checkNotNullParameter(format, "format");
                    Integer nativeId = format.nativeId();
                    // Formats with no native id cannot be handed to the core and give null.
                    if (nativeId == null) {
                        return null;
                    }
                    int formatId = nativeId.intValue();
                    Emulator emulator = Emulator.get;
                    // Without an emulator instance the native core is unavailable, so the lookup
                    // gives null instead of failing.
                    if (emulator == null) {
                        return null;
                    }
                    try {
                        titleId = emulator.title_id_from_path(path, formatId);
                        if (titleId == null || StringsKt.isBlank(titleId)) {
                            return null;
                        }
                        if (titleId.equals("00000000")) {
                            return null;
                        }
                    } catch (LinkageError e) {
                        GameMetadataSource.logLinkageError("title_id_from_path", e);
                        return null;
                    } catch (RuntimeException e) {
                        Log.w("GameMetadataSource", "title_id read failed for " + path + " (" + format + ")", e);
                        return null;
                    }
                    return titleId;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the same Throwable; the throw keyword only satisfies flow analysis, since
            // sneakyThrow itself never returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable, checked or not, passes through.
        throw (T) thrown;
    }
}
