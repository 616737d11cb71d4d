/*
 * Concrete Room database that builds each data-access object on demand and supplies Room's setup
 * hooks. Every getter reads one Lazy field, so ServiceFactory runs once per store, on first use,
 * and later calls share that instance. The invalidation tracker and the clear routine name the
 * same thirteen tables.
 */
package com.renvalor.debridxtreamiptv.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import app.data.query.EpisodeDao
import app.data.query.EpisodeListDao
import app.database.files.ServiceFactory
import app.db.iptv.DatabaseHolder
import app.db.iptv.EpgDao
import app.db.iptv.EpisodeStore
import app.db.iptv.FavoriteDao
import app.db.iptv.SeriesQueries
import app.db.iptv.SeriesStore
import app.db.iptv.VodStore
import app.db.iptv.WatchedStateStore
import app.languages.SyncState2
import kotlin.reflect.KClass

@Suppress("ClassName", "UNCHECKED_CAST")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each of the eleven fields passes this database and a distinct integer from 0 to 10 to
   * ServiceFactory. The default lazy mode is synchronized, so concurrent first calls still get one
   * instance. Match a field to its getter by its type argument: getFavoriteDao reads epgDaoLazy
   * because that field is Lazy<FavoriteDao>.
   */
  private val categoryDaoLazy: Lazy<EpisodeStore> = lazy(ServiceFactory(this,0))

  private val channelDaoLazy: Lazy<SeriesStore> = lazy(ServiceFactory(this,3))

  private val epgDaoLazy: Lazy<FavoriteDao> = lazy(ServiceFactory(this,4))

  private val watchedStateDaoLazy: Lazy<DatabaseHolder> = lazy(ServiceFactory(this,5))

  private val seriesDaoLazy: Lazy<EpgDao> = lazy(ServiceFactory(this,6))

  private val favoriteDaoLazy: Lazy<VodStore> = lazy(ServiceFactory(this,7))

  private val searchDaoLazy: Lazy<SeriesQueries> = lazy(ServiceFactory(this,8))

  private val episodeDaoLazy: Lazy<EpisodeListDao> = lazy(ServiceFactory(this,9))

  private val settingsDaoLazy: Lazy<EpisodeDao> = lazy(ServiceFactory(this,10))

  private val vodDaoLazy: Lazy<WatchedStateStore> = lazy(ServiceFactory(this,1))

  private val releaseLanguageDaoLazy: Lazy<SyncState2> = lazy(ServiceFactory(this,2))

  /**
   * Returns an empty list, so no automatic migrations are registered, and the specs map passed in
   * is never read.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val autoMigrations = mutableListOf<Migration>()
    return autoMigrations
  }

  public override fun getSeriesDao(): EpisodeListDao = episodeDaoLazy!!.value

  public override fun getVodDao(): VodStore = favoriteDaoLazy!!.value

  public override fun getWatchedStateDao(): WatchedStateStore = vodDaoLazy!!.value

  /**
   * Lists the thirteen tables Room watches, so that observers of a table are notified after writes
   * to it. There are no shadow tables or views, so both maps stay empty. A new table has to be
   * added both here and in clearAllTables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val shadowTablesMap = mutableMapOf<String, String>()
    val viewTables = mutableMapOf<String, Set<String>>()
    return InvalidationTracker(this, shadowTablesMap, viewTables, "channels", "categories",
        "favorites", "search_history", "epg", "vod_v2", "series_v2", "seasons", "episodes",
        "series_v2_core", "episodes_v2_core", "watched_state", "release_languages")
  }

  /**
   * Returns OpenHelperFactory, a RoomOpenDelegate, which Room uses when the database file is
   * created or opened.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val openHelper = app.database.files.OpenHelperFactory(this)
    return openHelper
  }

  /**
   * Empty, in line with createAutoMigrations registering no automatic migrations.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  /**
   * Each of the eleven DAO types maps to an empty list, which tells Room that none of them needs a
   * type converter class.
   */
  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
    _typeConvertersMap.put(EpisodeStore::class, emptyList())
    _typeConvertersMap.put(SeriesStore::class, emptyList())
    _typeConvertersMap.put(FavoriteDao::class, emptyList())
    _typeConvertersMap.put(DatabaseHolder::class, emptyList())
    _typeConvertersMap.put(EpgDao::class, emptyList())
    _typeConvertersMap.put(VodStore::class, emptyList())
    _typeConvertersMap.put(SeriesQueries::class, emptyList())
    _typeConvertersMap.put(EpisodeListDao::class, emptyList())
    _typeConvertersMap.put(EpisodeDao::class, emptyList())
    _typeConvertersMap.put(WatchedStateStore::class, emptyList())
    _typeConvertersMap.put(SyncState2::class, emptyList())
    return _typeConvertersMap
  }

  public override fun getChannelDao(): SeriesStore = channelDaoLazy!!.value

  public override fun getCategoryDao(): EpisodeStore = categoryDaoLazy!!.value

  public override fun getEpgDao(): EpgDao = seriesDaoLazy!!.value

  public override fun getEpisodeDao(): EpisodeDao = settingsDaoLazy!!.value

  public override fun getFavoriteDao(): FavoriteDao = epgDaoLazy!!.value

  public override fun getReleaseLanguageDao(): SyncState2 = releaseLanguageDaoLazy!!.value

  public override fun getSearchHistoryDao(): DatabaseHolder = watchedStateDaoLazy!!.value

  public override fun getQueryDao(): SeriesQueries = searchDaoLazy!!.value

  /**
   * Deletes the rows of the same thirteen tables the tracker watches and leaves the schema in
   * place.
   */
  public override fun clearAllTables() {
    super.performClear(true, "channels", "categories", "favorites", "search_history", "epg", "vod_v2",
        "series_v2", "seasons", "episodes", "series_v2_core", "episodes_v2_core", "watched_state",
        "release_languages")
  }

  /** Lets the open delegate start the invalidation tracker when a connection opens. */
  internal fun initInvalidationTracker(connection: androidx.sqlite.SQLiteConnection) {
    internalInitInvalidationTracker(connection)
  }
}
