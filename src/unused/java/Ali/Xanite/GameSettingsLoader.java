package Ali.Xanite;

import androidx.datastore.core.Data;
import androidx.datastore.core.State;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.ThreadState;

// Library coroutine bodies that the app's build had merged into GameSettingsLoader as labels 1 to 3
// (androidx.lifecycle's LifecycleCoroutineScopeImpl.register block, kotlinx.coroutines'
// runInterruptible body and androidx.datastore's data-version filter). Kept verbatim, out of the
// build; the app uses labels 0 and 4 only. The three parts are from invoke, create and
// invokeSuspend, in that order.
final class GameSettingsLoaderLibraryLabels {
    void part() {
        switch (this.label) {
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
        }
    }
    void part() {
        switch (this.label) {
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
        }
    }
    void part() {
        switch (this.label) {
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
        }
    }
}
