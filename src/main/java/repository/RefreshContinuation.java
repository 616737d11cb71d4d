/*
 * Stores the result and step of a suspended owner.c0 call, and re-enters c0 with a null argument
 * and this frame.
 */
package repository;

import androidx.lifecycle.b1_2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final b1_2 owner;

    public RefreshContinuation(b1_2 iptvRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = iptvRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The step survives, and only the sign bit is added.
        this.label |= Integer.MIN_VALUE;
        return this.owner.c0(null, this);
    }
}
