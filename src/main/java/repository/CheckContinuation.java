/*
 * Keeps the state of a suspended owner.d0 call, which is a key and the step label, and resumes it
 * by calling d0 again.
 */
package repository;

import androidx.lifecycle.b1_2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CheckContinuation extends ContinuationImpl {
    public String key;
    public Object result;
    public final b1_2 owner;
    public int label;

    public CheckContinuation(b1_2 repository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit is set, and the saved step stays in the lower bits.
        this.label |= Integer.MIN_VALUE;
        return this.owner.d0(null, this);
    }
}
