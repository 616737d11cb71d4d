/*
 * Suspension state for syncByType, called on the RefreshWatchedContinuation this object was built
 * with. Each resume saves the value, flags label and calls syncByType with null, false and this
 * object.
 */
package repository;

import com.renvalor.debridxtreamiptv.data.model.SyncType;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.ui.ProgressInfo;

public final class SyncTypeContinuation2 extends ContinuationImpl
{
    public final RefreshWatchedContinuation refreshWatchedContinuation;


    /**
     * syncType, progressInfo, flag and index are not assigned here; they let the resumed call keep
     * its sync type, progress, a boolean and a counter.
     */
    public SyncType syncType;


    public ProgressInfo progressInfo;


    public boolean flag;


    public int index;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public SyncTypeContinuation2(final RefreshWatchedContinuation refreshWatchedContinuation, final ContinuationImpl completion)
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
        // The false passed here is a fixed argument, not the saved flag field.
        return this.refreshWatchedContinuation.syncByType(null, false, this);
    }
}
