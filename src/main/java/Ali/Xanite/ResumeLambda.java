/*
 * Coroutine body with two variants chosen by mode. Mode 0 takes a CoroutineScope and starts the
 * StartupManager. Mode 1 takes a FlowCollector and does nothing beyond checking its input. invoke
 * makes a fresh instance through create and runs its body once with Unit.
 */
package Ali.Xanite;

import fenlefen.compose.StartupManager;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.FlowCollector;

public final class ResumeLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int mode;

    public ResumeLambda(int arity, Continuation completion, int mode) {
        super(arity, completion);
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        switch (this.mode) {
            case 0:
                // A fresh instance is used because a SuspendLambda holds per-call state; the
                // receiver is not stored.
                ResumeLambda scopeLambda = (ResumeLambda) create((CoroutineScope) receiver, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                scopeLambda.invokeSuspend(unit);
                return unit;
            default:
                ResumeLambda collectorLambda = (ResumeLambda) create((FlowCollector) receiver, (Continuation) continuation);
                Unit unit2 = Unit.INSTANCE;
                collectorLambda.invokeSuspend(unit2);
                return unit2;
        }
    }

    @Override
    public final Continuation create(Object receiver, Continuation completion) {
        switch (this.mode) {
            case 0:
                // The copy keeps the mode and arity 2 and links to the given completion; the
                // receiver is ignored.
                return new ResumeLambda(2, completion, 0);
            default:
                return new ResumeLambda(2, completion, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int currentMode = this.mode;
        Unit unit = Unit.INSTANCE;
        switch (currentMode) {
            case 0:
                // throwOnFailure rethrows when the resumed value is a failed Result, so startup
                // runs only on a normal resume.
                ResultKt.throwOnFailure(result);
                StartupManager.INSTANCE.start();
                return unit;
            default:
                ResultKt.throwOnFailure(result);
                return unit;
        }
    }
}
