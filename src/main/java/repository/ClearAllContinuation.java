/*
 * Carries a key and the step label for a suspended ContentLoader.clearAll call. Resuming calls
 * that static method again with the owner and this frame.
 */
package repository;

import app.cache.ContentLoader;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClearAllContinuation extends ContinuationImpl {
    public Object result;
    public String key;
    public int label;
    public final ContentLoader owner;

    public ClearAllContinuation(ContentLoader contentLoader, ContinuationImpl continuation) {
        super(continuation);
        this.owner = contentLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The flag bit is added to label without clearing the stored step.
        this.label |= Integer.MIN_VALUE;
        return ContentLoader.clearAll(this.owner, null, null, this);
    }
}
