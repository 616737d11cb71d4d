/*
 * Keeps one IptvCache that is loaded lazily, along with a list and five concurrent maps that
 * callers share. getCache reads through the CacheHelper and reuses the stored value for as long as
 * it is non-null.
 */
package repository;

import com.renvalor.debridxtreamiptv.data.model.IptvCache;

import app.cache2.ApiConfig;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheManager {
    public final ConcurrentHashMap categoryMap;
    public volatile List cachedList;
    /**
     * Volatile, so a cache that getCache stores on one thread is visible to readers on other
     * threads.
     */
    public volatile IptvCache cache;
    public final ConcurrentHashMap channelsMap;
    public final ApiConfig api;
    public final ConcurrentHashMap epgMap;
    public final ConcurrentHashMap seriesMap;
    public final ConcurrentHashMap vodMap;
    public final CacheHelper repository;

    public CacheManager(CacheHelper iptvRepository, ApiConfig config) {
        this.repository = iptvRepository;
        this.api = config;
        // Each map starts empty, and its field is final, so the same map objects last as long as
        // this manager.
        this.channelsMap = new ConcurrentHashMap();
        this.seriesMap = new ConcurrentHashMap();
        this.vodMap = new ConcurrentHashMap();
        this.epgMap = new ConcurrentHashMap();
        this.categoryMap = new ConcurrentHashMap();
    }

    /**
     * Loads the cache once and then returns the stored value. A null from readCache is not kept, so
     * the next call tries again.
     */
    public final IptvCache getCache() {
        if (this.cache != null) {
            return this.cache;
        }
        this.cache = this.repository.readCache();
        return this.cache;
    }
}
