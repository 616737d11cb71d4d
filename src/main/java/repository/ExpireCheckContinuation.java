/*
 * Saves a list of items and the step across a suspension of EpgRepository.addAll, then calls
 * addAll again with this frame.
 */
package repository;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExpireCheckContinuation extends ContinuationImpl {
    public List items;
    public Object result;
    public int label;
    public final EpgRepository owner;

    public ExpireCheckContinuation(EpgRepository epgRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = epgRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags the label as a resumption, and the step bits survive.
        this.label |= Integer.MIN_VALUE;
        return this.owner.addAll(null, this);
    }
}
