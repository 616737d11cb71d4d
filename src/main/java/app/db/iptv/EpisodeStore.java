package app.db.iptv;

public final class EpisodeStore {

    public final androidx.room.RoomDatabase database;
    public final CastMember queries;

    public EpisodeStore(androidx.room.RoomDatabase database) {
        this.database = database;
        // This store's CastMember uses kind 1.
        queries = new CastMember(1);
    }
}
