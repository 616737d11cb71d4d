/*
 * Stores the result and step of a suspended ContentLoader.store call, and re-enters store with a
 * null argument and this frame.
 */
package repository;

import app.cache.ContentLoader;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StoreContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ContentLoader owner;

    public StoreContinuation(ContentLoader contentLoader, ContinuationImpl continuation) {
        super(continuation);
        this.owner = contentLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Bit 31 is turned on, and the lower bits keep the step.
        this.label |= Integer.MIN_VALUE;
        return this.owner.store(null, this);
    }
}
