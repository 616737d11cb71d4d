/*
 * Holds a key, the result and the step of a suspended ContentRepository.syncSeries call, which is
 * re-entered with a null argument and this frame.
 */
package repository;

import content.ContentRepository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncSeriesContinuation extends ContinuationImpl {
    public String key;
    public Object result;
    public int label;
    public final ContentRepository owner;

    public SyncSeriesContinuation(ContentRepository contentRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = contentRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets only the sign bit, so the step is preserved.
        this.label |= Integer.MIN_VALUE;
        return this.owner.syncSeries(null, this);
    }
}
