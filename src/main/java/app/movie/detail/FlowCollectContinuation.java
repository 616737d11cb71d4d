/*
 * Resumes FavoriteEpgCollector.emit after a suspension: invokeSuspend saves the result, sets
 * label's sign bit and calls emit on the collector with null and itself.
 */
package app.movie.detail;

import app.flow2.FavoriteEpgCollector;
import app.stream.ChannelRecord;
import completion.Completion;
import coroutine.Continuation2;

public final class FlowCollectContinuation extends Continuation2
{
    public final FavoriteEpgCollector collector;
    public ChannelRecord flow;
    public FavoritesManager source;
    public FavoritesManager target;
    public Object result;
    /**
     * stage is separate from label; only label gets the sign bit, and flow, source and target are
     * not read here.
     */
    public int stage;
    public int label;

    public FlowCollectContinuation(final FavoriteEpgCollector collector, final Completion completion) {
        super(completion);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
