/*
 * Holds resumption state for SeriesCachePruningWorker.doWork; invokeSuspend records the resumed
 * value, sets label's sign bit and calls doWork again with this object.
 */
package app.series.worker;

import com.renvalor.debridxtreamiptv.features.seriesv2.worker.SeriesCachePruningWorker;

import ti.c_2;

public final class SeriesPruningContinuation extends c_2 {
    public int label;
    public Object result;

    /**
     * The worker whose doWork is re-entered.
     */
    public final SeriesCachePruningWorker worker;

    public SeriesPruningContinuation(SeriesCachePruningWorker worker, c_2 completion) {
        super(completion);
        this.worker = worker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return worker.doWork(this);
    }
}
