package app.db.iptv;

public final class EpisodeStore {

    public final t4.r_2 database;
    public final CastMember queries;

    public EpisodeStore(t4.r_2 database) {
        this.database = database;
        // This store's CastMember uses kind 1.
        queries = new CastMember(1);
    }
}
