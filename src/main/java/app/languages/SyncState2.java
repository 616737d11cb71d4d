package app.languages;

import app.db.iptv.CastMember;
import androidx.room.RoomDatabase;

/** Pairs a data source with a newly created cache. */
public final class SyncState2 {

    /**
     * A new cache is made for every instance, so two states never share one.
     */
    public SyncState2(RoomDatabase source) {
        this.source = source;
        this.cache = new CastMember(12);
    }

    public final RoomDatabase source;
    public final CastMember cache;
}
