package com.renvalor.debridxtreamiptv.data.local

import androidx.room.RoomDatabase
import app.data.query.EpisodeDao
import app.data.query.EpisodeListDao
import app.db.iptv.DatabaseHolder
import app.db.iptv.EpgDao
import app.db.iptv.EpisodeStore
import app.db.iptv.FavoriteDao
import app.db.iptv.SeriesQueries
import app.db.iptv.SeriesStore
import app.db.iptv.VodStore
import app.db.iptv.WatchedStateStore

/**
 * Room implements these accessors in AppDatabase_Impl. Go by each return type, not the method
 * name, to know which store a call yields.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun channelDao(): SeriesStore
    abstract fun categoryDao(): EpisodeStore
    abstract fun favoriteDao(): FavoriteDao
    abstract fun searchDao(): SeriesQueries
    abstract fun epgDao(): EpgDao
    abstract fun vodDao(): VodStore
    abstract fun seriesDao(): DatabaseHolder

    abstract fun seriesCoreDao(): EpisodeListDao
    abstract fun seasonV2Dao(): EpisodeDao
    abstract fun watchedStateDao(): WatchedStateStore

    abstract fun releaseLanguageDao(): app.languages.SyncState2

}
