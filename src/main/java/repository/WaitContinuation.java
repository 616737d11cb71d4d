/*
 * Holds start, elapsed and timeout longs plus the step across suspensions of owner.M, which is
 * re-entered with 0L and this frame on resume.
 */
package repository;

import androidx.lifecycle.b1_2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WaitContinuation extends ContinuationImpl {
    public long elapsed;
    public Object result;
    public long start;
    public long timeout;
    public final b1_2 owner;
    public int label;

    public WaitContinuation(b1_2 iptvRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = iptvRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Adds the flag bit and keeps the saved step.
        this.label |= Integer.MIN_VALUE;
        return this.owner.M(0L, this);
    }
}
