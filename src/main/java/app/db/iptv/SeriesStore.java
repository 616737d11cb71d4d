package app.db.iptv;

public final class SeriesStore {

    public final t4.r_2 database;
    public final CastMember queries;

    public SeriesStore(t4.r_2 database) {
        this.database = database;
        // Each store builds its CastMember with its own kind; this one uses 0.
        queries = new CastMember(0);
    }
}
