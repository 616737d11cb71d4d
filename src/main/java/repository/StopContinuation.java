/*
 * Resume frame for XtreamRepository.fetchVodStreams. That method takes no other argument, so only
 * the result and the step label are kept.
 */
package repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StopContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final XtreamRepository owner;

    public StopContinuation(XtreamRepository xtreamRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = xtreamRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The flag bit is ORed in without clearing the step.
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchVodStreams(this);
    }
}
