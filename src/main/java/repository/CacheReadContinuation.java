/*
 * A two-argument suspend lambda that runs in a CoroutineScope, with its body chosen by mode. Mode
 * 0 returns n0 of owner.f cast to b1_2, and any other mode returns getCache of owner.e cast to
 * CacheManager. create copies owner and mode into a fresh instance, and invoke builds one and runs
 * it at once.
 */
package repository;

import androidx.lifecycle.b1_2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class CacheReadContinuation extends SuspendLambda implements Function2 {
    /**
     * Only 0 is special: create keeps 0 as 0 and turns every other value into 1, and both then
     * take the getCache branch.
     */
    public final int mode;

    public final b1_2 owner;

    public CacheReadContinuation(b1_2 owner, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.mode) {
            case 0:
                return new CacheReadContinuation(owner, continuation, 0);
            default:
                return new CacheReadContinuation(owner, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                return ((CacheReadContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((CacheReadContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.mode) {
            case 0:
                CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                android.support.v4.media.session.b_2.V(obj);
                return ((b1_2) owner.f).n0();
            default:
                CoroutineSingletons coroutineSuspended2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                android.support.v4.media.session.b_2.V(obj);
                // Neither branch suspends, so the body's value comes back on the first pass. If
                // owner.e is not a CacheManager, the cast throws ClassCastException.
                return ((CacheManager) owner.e).getCache();
        }
    }
}
