package app.db.iptv;

public final class SeriesStore {

    public final androidx.room.RoomDatabase database;
    public final CastMember queries;

    public SeriesStore(androidx.room.RoomDatabase database) {
        this.database = database;
        // Each store builds its CastMember with its own kind; this one uses 0.
        queries = new CastMember(0);
    }

    public final Object insertAll(java.util.List<com.renvalor.debridxtreamiptv.data.local.entity.ChannelEntity> rows, kotlin.coroutines.Continuation continuation) {
        return androidx.room.util.DBUtil.performSuspending(database, false, true, new SwitchDispatch(8, this, rows), continuation);
    }

    /** The rows of this categoryId cached after {@code cachedAfter} (a list of ChannelEntity). */
    public final Object getChannels(String categoryId, long cachedAfter, kotlin.coroutines.Continuation continuation) {
        return androidx.room.util.DBUtil.performSuspending(database, true, false, new CachedEntityQuery(categoryId, cachedAfter, 1), continuation);
    }

    /** How many channels of this category and stream type were cached after {@code cachedAfter}. */
    public final Object countChannelsSince(String categoryId, String streamType, long cachedAfter, kotlin.coroutines.Continuation continuation) {
        return androidx.room.util.DBUtil.performSuspending(database, true, false, new CountChannelsSince(cachedAfter, categoryId, streamType), continuation);
    }
}
