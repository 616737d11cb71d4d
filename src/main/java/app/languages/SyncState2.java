package app.languages;

import app.db.iptv.EpisodeCache;
import datasource.DataSource;

/** Pairs a data source with a newly created cache. */
public final class SyncState2 {

    /**
     * A new cache is made for every instance, so two states never share one.
     */
    public SyncState2(DataSource source) {
        this.source = source;
        this.cache = new EpisodeCache(12);
    }

    public final DataSource source;
    public final EpisodeCache cache;
}
