/*
 * Keeps a CachedItem source, a count, a key and two ints across suspensions of
 * SyncRepository.sync, then on resume calls that static method with a null argument and itself.
 */
package repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncContinuation extends ContinuationImpl {
    public CachedItem source;
    public int count;
    public int label;
    public String key;
    public Object result;
    public final SyncRepository owner;
    public int state;

    public SyncContinuation(SyncRepository syncRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Here the flag bit goes on state rather than label, and label holds a separate saved
        // value.
        this.state |= Integer.MIN_VALUE;
        return SyncRepository.sync(this.owner, null, this);
    }
}
