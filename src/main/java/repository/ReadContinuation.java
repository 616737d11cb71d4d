/*
 * Frame for a suspended EpgRepository.count call. count takes only the continuation, so only
 * result and label are saved.
 */
package repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final EpgRepository owner;

    public ReadContinuation(EpgRepository epgRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = epgRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the label with bit 31 and keeps its step bits.
        this.label |= Integer.MIN_VALUE;
        return this.owner.count(this);
    }
}
