/*
 * Reads and writes category rows through the Room database it is given, by handing query blocks to
 * DBUtil.performSuspending. The insert runs as a write transaction and the lookup read-only
 * without one; each returns the block's result or the coroutine suspension marker.
 */
package app.db.iptv;

public final class EpisodeStore {

    public final androidx.room.RoomDatabase database;
    public final CastMember queries;

    public EpisodeStore(androidx.room.RoomDatabase database) {
        this.database = database;
        queries = new CastMember(1);
    }

    public final Object insertAll(java.util.List<com.renvalor.debridxtreamiptv.data.local.entity.CategoryEntity> rows, kotlin.coroutines.Continuation continuation) {
        // The copy is taken at call time, so changes the caller makes to its list afterwards do
        // not reach the insert.
        return androidx.room.util.DBUtil.performSuspending(database, false, true, new SwitchDispatch(7, this, new java.util.ArrayList<>(rows)), continuation);
    }

    /** The rows of this type cached after {@code cachedAfter} (a list of CategoryEntity). */
    public final Object getCategories(String type, long cachedAfter, kotlin.coroutines.Continuation continuation) {
        // The result, or the suspension marker, is returned without conversion.
        return androidx.room.util.DBUtil.performSuspending(database, true, false, new CachedEntityQuery(type, cachedAfter, 0), continuation);
    }
}
