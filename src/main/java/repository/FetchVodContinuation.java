/*
 * Resume frame for ContentRepository.fetchVod. Resuming saves the result and re-enters fetchVod
 * with two null arguments and this frame.
 */
package repository;

import content.ContentRepository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchVodContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ContentRepository owner;

    public FetchVodContinuation(ContentRepository contentRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = contentRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets only the sign bit and leaves the saved step unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchVod(null, null, this);
    }
}
