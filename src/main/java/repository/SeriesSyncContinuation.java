/*
 * Saves the series cache data, a total, a sync type, a force flag and a page across suspensions of
 * SeriesSync.syncSeries. Resuming calls that static method with null, false, 0 and 0 plus this
 * frame.
 */
package repository;

import com.renvalor.debridxtreamiptv.data.model.SeriesCacheData;
import com.renvalor.debridxtreamiptv.data.model.SyncType;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SeriesSyncContinuation extends ContinuationImpl {
    public SeriesCacheData series;
    public int total;
    public Object result;
    public SyncType type;
    public boolean force;
    public final SeriesSync owner;
    public int label;
    public int page;

    public SeriesSyncContinuation(SeriesSync seriesSync, ContinuationImpl continuation) {
        super(continuation);
        this.owner = seriesSync;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit, and the step stays in the low bits.
        this.label |= Integer.MIN_VALUE;
        return SeriesSync.syncSeries(this.owner, null, false, 0, 0, this);
    }
}
