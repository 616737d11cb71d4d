/*
 * Suspension state for the static RefreshWatchedContinuation.syncVod. Each resume records the
 * value, flags label and calls syncVod with the stored RefreshWatchedContinuation, null, false, 0
 * and this object.
 */
package repository;

import com.renvalor.debridxtreamiptv.data.model.SyncType;
import com.renvalor.debridxtreamiptv.data.model.VodCacheData;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VodSyncContinuation extends ContinuationImpl
{
    public final RefreshWatchedContinuation refreshWatchedContinuation;


    /**
     * syncType, vodCacheData, flag and index are not assigned in this class; they are slots for
     * the resumed call's sync type, cache data, a boolean and a counter.
     */
    public SyncType syncType;


    public VodCacheData vodCacheData;


    public boolean flag;


    public int index;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public VodSyncContinuation(final RefreshWatchedContinuation refreshWatchedContinuation, final ContinuationImpl completion)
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
        // The false and 0 are constants, not the flag and index fields, so values saved in those
        // fields are not passed here as arguments.
        return RefreshWatchedContinuation.syncVod(this.refreshWatchedContinuation, null, false, 0, this);
    }
}
