/*
 * Holds an old and a new item list across a suspension of EpgRepository.filterValid, and on resume
 * calls filterValid again with this frame.
 */
package repository;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReloadContinuation extends ContinuationImpl {
    public List oldItems;
    public Object result;
    public List newItems;
    public final EpgRepository owner;
    public int label;

    public ReloadContinuation(EpgRepository epgRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = epgRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORs in Integer.MIN_VALUE so the step bits stay as they were.
        this.label |= Integer.MIN_VALUE;
        return this.owner.filterValid(this);
    }
}
