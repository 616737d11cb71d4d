/*
 * Holds the suspended state of FavoriteEpgCollector.fetchEpg. It stores the collector, the resumed
 * value and a label, and calls fetchEpg again with itself when resumed.
 */
package app.player;

import app.flow.ValueCollector;
import app.flow2.FavoriteEpgCollector;
import coroutine.Continuation;
import coroutine.impl.Continuation2;

public final class RepositoryContinuation extends Continuation2 {
    public ValueCollector collector;
    public Object result;
    public int label;
    public final FavoriteEpgCollector repository;

    public RepositoryContinuation(FavoriteEpgCollector favoriteEpgCollector, Continuation continuation) {
        super(continuation);
        this.repository = favoriteEpgCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label is set before re-entering fetchEpg. It is set on top of the stored
        // label value, so the lower bits already held in label are kept.
        this.label |= Integer.MIN_VALUE;
        // Only this continuation carries state into the call, and the first argument is passed as
        // null.
        return this.repository.fetchEpg(null, this);
    }
}
