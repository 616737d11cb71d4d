/*
 * Holds the result and step for a suspended ClockProvider.clear call, and re-enters clear with a
 * null argument and itself.
 */
package repository;

import app.cache.ClockProvider;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SearchContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ClockProvider owner;

    public SearchContinuation(ClockProvider clockProvider, ContinuationImpl continuation) {
        super(continuation);
        this.owner = clockProvider;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit of label changes here, and the step stays.
        this.label |= Integer.MIN_VALUE;
        return this.owner.clear(null, this);
    }
}
