package Ali.Xanite;

import android.content.Context;
import android.util.Log;

import androidx.datastore.core.Data;
import androidx.datastore.core.State;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;

import games.GameEntry;
import games.GameFormat;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.ThreadState;

import metadata.GameHeader;
import metadata.GameMetadataSource;
import metadata.NativeBridge;
import metadata.PackageHeader;

import startup.AppStartup;

import fenlefen.compose.Emulator;

/**
 * One coroutine body shared by five unrelated tasks, chosen by label 0 to 4. invoke, create and
 * invokeSuspend must map each label to the same task.
 */
public final class GameSettingsLoader extends SuspendLambda implements Function2 {
    public final int label;
    public Object scope;
    public final Object captured;

    /**
     * Labels 0 and 4 fix scope here. Labels 1 to 3 use the other constructor and get the receiver
     * as scope in create.
     */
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
        // Label 1 runs its body but always returns Unit, whatever the body yields.
        switch (this.label) {
            case 0:
                return ((GameSettingsLoader) create((CoroutineScope) receiver, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 1: {
                GameSettingsLoader loader = (GameSettingsLoader) create((CoroutineScope) receiver, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                loader.invokeSuspend(unit);
                return unit;
            }
            case 2:
                return ((GameSettingsLoader) create((CoroutineScope) receiver, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 3:
                // Only label 3 takes a datastore State as receiver. The others take a
                // CoroutineScope.
                return ((GameSettingsLoader) create((State) receiver, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((GameSettingsLoader) create((CoroutineScope) receiver, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each call builds a fresh instance, so separate runs never share scope. The value is
        // dropped for labels 0 and 4.
        switch (this.label) {
            case 0:
                return new GameSettingsLoader((Xbox360GameSettingsActivity) this.scope, (String) this.captured, continuation, 0);
            case 1: {
                GameSettingsLoader loader = new GameSettingsLoader((LifecycleCoroutineScopeImpl) this.captured, continuation, 1);
                loader.scope = value;
                return loader;
            }
            case 2: {
                GameSettingsLoader loader = new GameSettingsLoader((IntroListener) this.captured, continuation, 2);
                loader.scope = value;
                return loader;
            }
            case 3: {
                GameSettingsLoader loader = new GameSettingsLoader((State) this.captured, continuation, 3);
                loader.scope = value;
                return loader;
            }
            default:
                return new GameSettingsLoader((GameEntry) this.scope, (b2.l_2) this.captured, continuation, 4);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            switch (this.label) {
                case 0: {
                    ResultKt.throwOnFailure(result);
                    Context context = (Xbox360GameSettingsActivity) this.scope;
                    String gameKey = (String) this.captured;
                    PerGameSettingsView perGameSettingsView = new PerGameSettingsView(gameKey, context);
                    // Setup runs only while the view is not yet dirty. A successful save sets
                    // dirty, so setup is skipped next time.
                    if (!perGameSettingsView.dirty) {
                        try {
                            // Startup and the native library are readied before the save. Any
                            // Throwable here, including a failed library load, is logged and
                            // yields null instead of propagating.
                            AppStartup.ensureInitialized(context.getApplicationContext());
                            NativeBridge.INSTANCE.ensureLoaded();
                            perGameSettingsView.configStore.save();
                            perGameSettingsView.dirty = true;
                        } catch (Throwable th) {
                            Log.e("Xenia360GameSettings", "per-game Xenia settings unavailable for ".concat(perGameSettingsView.gameKey), th);
                            return null;
                        }
                    }
                    return perGameSettingsView;
                }
                case 1: {
                    ResultKt.throwOnFailure(result);
                    CoroutineScope coroutineScope = (CoroutineScope) this.scope;
                    LifecycleCoroutineScopeImpl lifecycleScope = (LifecycleCoroutineScopeImpl) this.captured;
                    Lifecycle lifecycle = lifecycleScope.lifecycle;
                    // DESTROYED sorts below INITIALIZED, so a destroyed lifecycle gets no observer
                    // and its coroutine job is cancelled instead.
                    if (lifecycle.getCurrentState().compareTo(Lifecycle.State.INITIALIZED) >= 0) {
                        lifecycle.addObserver(lifecycleScope);
                    } else {
                        Job job = (Job) coroutineScope.getCoroutineContext().get(Job.Key);
                        if (job != null) {
                            job.cancel(null);
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    ResultKt.throwOnFailure(result);
                    CoroutineContext context = ((CoroutineScope) this.scope).getCoroutineContext();
                    IntroListener introListener = (IntroListener) this.captured;
                    // Runs introListener.run as a blocking call that the parent job's cancellation
                    // can interrupt. An interrupt surfaces as CancellationException.
                    try {
                        // Lets the checked InterruptedException be caught, as the block may throw it undeclared.
                        if (false) {
                            throw (InterruptedException) null;
                        }
                        Job job;
                        ThreadState threadState = new ThreadState(job = JobKt.getJob(context));
                        threadState.cancelHandle = JobKt.invokeOnCompletion(job, true, true, threadState);
                        AtomicIntegerFieldUpdater stateUpdater = ThreadState.d;
                        while (true) {
                            // State 0 runs the block after a successful compare-and-set, and
                            // states 2 and 3 run it directly. A failed compare-and-set retries,
                            // and any other state throws.
                            int state = stateUpdater.get(threadState);
                            if (state != 0) {
                                if (state != 2 && state != 3) {
                                    ThreadState.invalidState(state);
                                    throw null;
                                }
                            } else if (!stateUpdater.compareAndSet(threadState, state, 0)) {
                                continue;
                            }
                            try {
                                return introListener.run();
                            } finally {
                                // Runs whether run returns or throws, so no pending interrupt
                                // leaks to the thread.
                                threadState.clearInterrupt();
                            }
                        }
                    } catch (InterruptedException e) {
                        throw new CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e);
                    }
                }
                case 3: {
                    ResultKt.throwOnFailure(result);
                    State state = (State) this.scope;
                    // True only for a Data state whose version is at most the captured one.
                    // Versions 4 against 5 give true; 6 against 5 give false.
                    return Boolean.valueOf(state instanceof Data && state.version <= ((State) this.captured).version);
                }
                default: {
                    ResultKt.throwOnFailure(result);
                    GameEntry gameEntry = (GameEntry) this.scope;
                    String titleId = gameEntry.titleId;
                    GameFormat format = gameEntry.format;
                    String path = gameEntry.path;
                    if (titleId != null) {
                        // A blank stored id or "00000000" counts as missing, so the id is read
                        // from the file instead.
                        if (StringsKt.isBlank(titleId) || titleId.equals("00000000")) {
                            titleId = null;
                        }
                        if (titleId != null) {
                            return titleId;
                        }
                    }
                    // Formats 0, 1 and 3 are read by the native core, 2 and 4 by their own parsers.
                    int ordinal = format.ordinal();
                    // An ordinal outside 0 to 4 throws NoWhenBranchMatchedException.
                    if (ordinal != 0 && ordinal != 1) {
                        if (ordinal == 2) {
                            GameHeader gameHeader = GameMetadataSource.readGameHeader(path);
                            if (gameHeader != null) {
                                return gameHeader.titleId;
                            }
                            return null;
                        }
                        if (ordinal != 3) {
                            if (ordinal != 4) {
                                throw new NoWhenBranchMatchedException();
                            }
                            PackageHeader packageHeader = GameMetadataSource.readPackageHeader(path);
                            if (packageHeader != null) {
                                return packageHeader.titleId;
                            }
                            return null;
                        }
                    }
                    Intrinsics.checkNotNullParameter(path, "path");
                    Intrinsics.checkNotNullParameter(format, "format");
                    // A format with no native id, or no Emulator instance, yields null rather than
                    // an error.
                    Integer num = format.nativeId();
                    if (num == null) {
                        return null;
                    }
                    int intValue = num.intValue();
                    Emulator emulator = Emulator.get;
                    if (emulator == null) {
                        return null;
                    }
                    try {
                        titleId = emulator.title_id_from_path(path, intValue);
                        // The native result is rejected by the same rules as a stored id: null,
                        // blank or "00000000".
                        if (titleId == null || StringsKt.isBlank(titleId)) {
                            return null;
                        }
                        if (titleId.equals("00000000")) {
                            return null;
                        }
                    } catch (LinkageError e2) {
                        GameMetadataSource.logLinkageError("title_id_from_path", e2);
                        return null;
                    } catch (RuntimeException e3) {
                        Log.w("GameMetadataSource", "title_id read failed for " + path + " (" + format + ")", e3);
                        return null;
                    }
                    return titleId;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, checked or not.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
