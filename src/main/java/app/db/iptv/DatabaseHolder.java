/*
 * Holds one Room database in a public final field, set once at construction.
 */
package app.db.iptv;

public final class DatabaseHolder {
    public final androidx.room.RoomDatabase database;

    public DatabaseHolder(androidx.room.RoomDatabase database) {
        this.database = database;
    }
}
