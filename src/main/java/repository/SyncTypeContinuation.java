/*
 * Saves a SyncType between steps of SeriesSync.syncByType, and calls that static method again with
 * the owner, a null argument and this frame.
 */
package repository;

import com.renvalor.debridxtreamiptv.data.model.SyncType;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncTypeContinuation extends ContinuationImpl {
    public SyncType type;
    public Object result;
    public int label;
    public final SeriesSync owner;

    public SyncTypeContinuation(SeriesSync seriesSync, ContinuationImpl continuation) {
        super(continuation);
        this.owner = seriesSync;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The step bits are kept and bit 31 is added.
        this.label |= Integer.MIN_VALUE;
        return SeriesSync.syncByType(this.owner, null, this);
    }
}
