/*
 * Declares the Room database as an abstract class whose eleven abstract getters each hand out one
 * data-access object. AppDatabase_Impl supplies the bodies, so callers reach every store through
 * one database instance rather than building stores themselves.
 */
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

abstract class AppDatabase : RoomDatabase() {
    abstract fun getChannelDao(): SeriesStore
    abstract fun getCategoryDao(): EpisodeStore
    abstract fun getFavoriteDao(): FavoriteDao
    abstract fun getQueryDao(): SeriesQueries
    abstract fun getEpgDao(): EpgDao
    abstract fun getVodDao(): VodStore
    abstract fun getSearchHistoryDao(): DatabaseHolder

    abstract fun getSeriesDao(): EpisodeListDao
    abstract fun getEpisodeDao(): EpisodeDao
    abstract fun getWatchedStateDao(): WatchedStateStore

    abstract fun getReleaseLanguageDao(): app.languages.SyncState2

}
