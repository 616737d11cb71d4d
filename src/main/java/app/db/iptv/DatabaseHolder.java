package app.db.iptv;

/**
 * Holds only the database handle and builds no CastMember.
 */
public final class DatabaseHolder {
    public final t4.r_2 database;

    public DatabaseHolder(t4.r_2 database) {
        this.database = database;
    }
}
