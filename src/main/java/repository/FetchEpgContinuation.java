/*
 * Stores the result and step of a suspended ContentRepository.fetchEpg call, then calls fetchEpg
 * again with a null first argument and itself.
 */
package repository;

import content.ContentRepository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchEpgContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ContentRepository owner;

    public FetchEpgContinuation(ContentRepository contentRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = contentRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Bit 31 marks the resumption, and the low bits still hold the step.
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchEpg(null, this);
    }
}
