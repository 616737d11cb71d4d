/*
 * Suspension state for DetailController.buildProgressMap: its fields keep that loop's locals
 * (maps, set, iterator, current episode) across suspension points, and invokeSuspend resumes by
 * calling buildProgressMap again with this object.
 */
package app.series;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import coroutine.ContinuationStep;

public final class RepositoryContinuation extends ContinuationStep {
    public Integer count;
    public HashMap pending;
    public HashMap collected;
    public HashSet seen;
    public Iterator iterator;
    public EpisodeItem current;
    public Object result;
    public int label;
    public final DetailController owner;

    public RepositoryContinuation(DetailController detailController, ContinuationStep continuation) {
        super(continuation);
        this.owner = detailController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit follows the Kotlin coroutine encoding that marks the call as a
        // resumption, so buildProgressMap picks up this saved state.
        this.label |= Integer.MIN_VALUE;
        return DetailController.buildProgressMap(this.owner, null, null, this);
    }
}
