/*
 * Keeps the state of a suspended EpisodeViewModel.getResumeProgress call. Resuming stores the
 * result, sets the sign bit of label and calls it again with this object, 0 and nulls for the
 * other arguments.
 */
package app.series3;

import suspending.ContinuationImpl;

public final class SeasonContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final EpisodeViewModel owner;

    public SeasonContinuation(final EpisodeViewModel owner,
                              final ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        this.result = result;
        this.label |= Integer.MIN_VALUE;

        return EpisodeViewModel.getResumeProgress(owner, null, 0, null, null, this);
    }
}
