/*
 * Resume frame for owner.e0: it stores the received result and re-enters e0 with this frame and 0L
 * times.
 */
package repository;

import androidx.lifecycle.b1_2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CleanupContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final b1_2 owner;

    public CleanupContinuation(b1_2 iptvRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = iptvRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in Integer.MIN_VALUE flags the label and keeps its step bits.
        this.label |= Integer.MIN_VALUE;
        return this.owner.e0(null, 0L, 0L, this);
    }
}
