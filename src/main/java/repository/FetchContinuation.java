/*
 * Keeps a key string plus the result and label while SyncRepository.fetch is suspended, and
 * restarts that static method with the owner on resume.
 */
package repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public String key;
    public Object result;
    public int label;
    public final SyncRepository owner;

    public FetchContinuation(SyncRepository syncRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The step bits of label are kept, and only bit 31 is set.
        this.label |= Integer.MIN_VALUE;
        return SyncRepository.fetch(this.owner, this);
    }
}
