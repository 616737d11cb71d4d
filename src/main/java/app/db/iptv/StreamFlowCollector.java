/*
 * LimitOffsetPagingSource runs the raw query with a limit and offset for each page. convertRows
 * hands that page query, plus the owning store, to a read-only DBUtil.performSuspending call that
 * turns it into entities. The kind chosen at construction decides whether SeriesQueries or
 * VodStore supplies the database and the block.
 */
package app.db.iptv;

import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.DBUtil;
import kotlin.coroutines.Continuation;

/** The VOD/series paging source: pages of series_v2 or vod_v2 rows of a query, on Room. */
public final class StreamFlowCollector extends LimitOffsetPagingSource<Object> {

    // 0 reads through SeriesQueries, any other value through VodStore
    public final int kind;
    /**
     * Must be a SeriesQueries when kind is 0 and a VodStore otherwise; a mismatch fails with
     * ClassCastException at the first page load.
     */
    public final Object source;

    public StreamFlowCollector(RoomRawQuery channelConfig, Object obj, RoomDatabase database, String[] strArr, int i) {
        // The table names go to the superclass, which watches them and invalidates this paging
        // source when those tables change.
        super(channelConfig, database, strArr);
        this.kind = i;
        this.source = obj;
    }

    @Override
    protected final Object convertRows(RoomRawQuery config, Continuation continuation) {
        switch (this.kind) {
            case 0:
                SeriesQueries queries = (SeriesQueries) this.source;
                return DBUtil.performSuspending(queries.database, true, false, new SwitchDispatch(13, config, queries), continuation);
            default:
                VodStore vodStore = (VodStore) this.source;
                return DBUtil.performSuspending(vodStore.database, true, false, new SwitchDispatch(15, config, vodStore), continuation);
        }
    }
}
