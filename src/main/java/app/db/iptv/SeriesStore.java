package app.db.iptv;

public final class SeriesStore {

    public final androidx.room.RoomDatabase database;
    public final CastMember queries;

    public SeriesStore(androidx.room.RoomDatabase database) {
        this.database = database;
        // Each store builds its CastMember with its own kind; this one uses 0.
        queries = new CastMember(0);
    }
}
