/*
 * Carries the state of the static RefreshWatchedContinuation.syncVodSeries. On every resume the
 * value is saved and label flagged, then syncVodSeries is called with the stored
 * RefreshWatchedContinuation as its first argument, followed by four nulls and this object.
 */
package repository;

import com.renvalor.debridxtreamiptv.data.model.LiveCacheData;
import com.renvalor.debridxtreamiptv.data.model.SeriesCacheData;
import com.renvalor.debridxtreamiptv.data.model.VodCacheData;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VodSeriesSyncContinuation extends ContinuationImpl
{
    public final RefreshWatchedContinuation refreshWatchedContinuation;


    /**
     * vodCacheData, seriesCacheData, liveCacheData and index are never set in this class; they can
     * hold three cache snapshots and a position while the sync is suspended.
     */
    public VodCacheData vodCacheData;


    public SeriesCacheData seriesCacheData;


    public LiveCacheData liveCacheData;


    public int index;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public VodSeriesSyncContinuation(final RefreshWatchedContinuation refreshWatchedContinuation, final ContinuationImpl completion)
    {
        super(completion);
        this.refreshWatchedContinuation = refreshWatchedContinuation;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // flag the state machine as resumed
        this.label |= 0x80000000;
        return RefreshWatchedContinuation.syncVodSeries(this.refreshWatchedContinuation, null, null, null, null, this);
    }
}
