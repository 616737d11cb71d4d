/*
 * Lazily builds one of eleven database-backed stores or DAOs, each around the same
 * AppDatabase_Impl passed in. The index fixed at construction picks the class, and every invoke()
 * call makes a fresh instance through create().
 */
package app.database.files;

import com.renvalor.debridxtreamiptv.data.local.AppDatabase_Impl;

import app.db.iptv.DatabaseHolder;
import app.db.iptv.EpgDao2;
import app.db.iptv.EpisodeStore;
import app.db.iptv.FavoriteStoreImpl;
import app.db.iptv.SeriesQueries;
import app.db.iptv.SeriesStore;
import app.db.iptv.VodStore;
import app.db.iptv.WatchedStateStore;

import kotlin.jvm.functions.Function0;

import app.languages.SyncState2;

import app.data.query.EpisodeDao;
import app.data.query.EpisodeListDao;

public final class ServiceFactory<T> implements Function0<T> {

    public final AppDatabase_Impl database;
    /**
     * Selects the class in create(): 0 to 9 map to distinct types, and any other value, negative
     * included, yields an EpisodeDao.
     */
    public final int index;

    public ServiceFactory(AppDatabase_Impl appDatabase, int i) {
        super();
        this.index = i;
        this.database = appDatabase;
    }

    /**
     * The cast is unchecked, so a T that does not match the index fails only where the caller uses
     * the result as T, with a ClassCastException.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final T invoke() {
        return (T) create();
    }

    public final Object create() {
        switch (this.index) {
            case 0:
                return new EpisodeStore(this.database);
            case 1:
                return new WatchedStateStore(this.database);
            case 2:
                return new SyncState2(this.database);
            case 3:
                return new SeriesStore(this.database);
            case 4:
                return new FavoriteStoreImpl(this.database);
            case 5:
                return new DatabaseHolder(this.database);
            case 6:
                return new EpgDao2(this.database);
            case 7:
                return new VodStore(this.database);
            case 8:
                return new SeriesQueries(this.database);
            case 9:
                return new EpisodeListDao(this.database);
            default:
                return new EpisodeDao(this.database);
        }
    }
}
