/*
 * Suspension state for PlaybackState2.loadPage that holds the item list and result between
 * resumptions; invokeSuspend sets the label's sign bit and calls loadPage again with this object.
 */
package app.series;

import java.util.List;

import coroutine.ContinuationStep;

public final class SuspendContinuation extends ContinuationStep {
    public List items;
    public Object result;
    public int label;
    public final PlaybackState2 owner;

    public SuspendContinuation(PlaybackState2 playbackState2, ContinuationStep continuation) {
        super(continuation);
        this.owner = playbackState2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadPage(null, 0, 0, this);
    }
}
