/*
 * Builds the application-scoped objects for the dependency component. get() switches on the
 * integer id fixed at construction and returns a newly built object, a DAO taken from the Room
 * database, or a configured network client or Retrofit service. Most branches get their
 * dependencies from the component's other providers and cast them, so the ids form a graph that
 * bottoms out in the Room database and the base OkHttp client. Before the database is built, the
 * credentials fingerprint is recorded, and an unscoped database already on the device may be
 * renamed onto the fingerprint-scoped name. Ids with no branch throw AssertionError.
 */
package app.di

import android.util.Log
import api.AddonService
import api.ServiceHosts
import api.TmdbService
import app.addons.AddonSearcher
import app.addons.DynamicAddonFetcher
import app.addons.MediaFusionFetcher
import app.api.ApiCalls
import app.languages.LanguageSyncRepository
import app.sources.DebridPlaybackRepository as SourceHub
import app.sources.PlaybackResolver as SourceRouter
import app.sources.UnifiedSourceProvider
import app.sources.VodRepository
import app.tmdb.TMDBClient
import languages.LanguageSource
import prefs.LocalCache
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import app.cache2.ApiConfig
import app.cache2.FavoritesCache
import dagger.internal.Preconditions
import app.db.iptv.DatabaseHolder
import app.db.iptv.EpgDao
import app.db.iptv.EpisodeStore
import app.db.iptv.FavoriteDao
import app.db.iptv.SeriesQueries
import app.db.iptv.SeriesStore
import app.db.iptv.VodStore
import app.db.iptv.WatchedStateStore
import androidx.room.Room
import okhttp3.OkHttpClient

import javax.inject.Provider
import com.google.gson.Gson
import keymap.KeyNavMap
import app.languages.SyncState2
import memory.MemoryMonitor
import app.util2.AdultFilter
import app.network.HttpClientHolder as NetworkService
import app.settings2.AddonRepository
import okhttp3.ConnectionPool
import app.settings2.CredentialsPrefs
import app.settings2.HomePreferences
import app.settings2.IptvSettings
import repository.WatchedStateRepository
import app.data.query.EpisodeDao
import app.series2.SeriesEpisodeRepository
import epg.EpgLoader
import repository.XtreamRepository
import androidx.room.RoomDatabase.JournalMode
import app.database.files.DatabaseFiles
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Provides the application-scoped bindings, each selected by [providerId].
 */
class MainProviderFactory(val component: ApplicationComponent, val providerId: Int) : Provider<Any> {

    /**
     * Every branch builds or fetches its result on each call, and nothing is cached in this class.
     * Single-instance behaviour, if any, has to come from how the component wraps this provider.
     */
    override fun get(): Any {
        when (providerId) {
            0 -> {
                // Ids 0, 14 and 16 build nothing themselves. They return an IndexedItem bound to
                // this factory, with index 0, 1 and 2 respectively.
                val args = IndexedItem(this, 0)
                return args
            }
            1 -> {
                val appContext = component.appComponentHolder.appContext
                // All ten collaborators come from the component's providers, and each get() is
                // cast to the type the constructor expects. A provider wired to the wrong object
                // therefore fails here with ClassCastException.
                return XtreamRepository(appContext, component.apiConfigProvider.get() as ApiConfig, component.favoriteDaoProvider.get() as FavoriteDao, component.databaseHolderProvider.get() as DatabaseHolder, component.epgDaoProvider.get() as EpgDao, component.vodStoreProvider.get() as VodStore, component.seriesQueriesProvider.get() as SeriesQueries, component.favoritesCacheProvider.get() as FavoritesCache, component.memoryMonitorProvider.get() as MemoryMonitor, component.adultFilterProvider.get() as AdultFilter)
            }
            2 -> {
                val episodeStore = component.episodeStoreProvider.get() as EpisodeStore
                val seriesStore = component.seriesStoreProvider.get() as SeriesStore
                return ApiConfig(episodeStore, seriesStore)
            }
            3 -> {
                val database = component.appDatabaseProvider.get() as AppDatabase
                val channelDao = database.getChannelDao()
                // checkNotNull throws if the database hands back a null DAO, so the failure
                // happens at injection time rather than at first use. Every DAO branch below
                // follows the same pattern.
                Preconditions.checkNotNull(channelDao)
                return channelDao
            }
            4 -> {
                val appContext = component.appComponentHolder.appContext
                // The database file name is derived from this fingerprint through
                // DatabaseFiles.databaseName. The value is published to
                // DatabaseFiles.activeFingerprint before any file is touched.
                val fingerprint = CredentialsPrefs(appContext).fingerprint()
                DatabaseFiles.activeFingerprint = fingerprint
                // An empty fingerprint skips adoption and goes straight to the builder at the end
                // of this branch.
                if (fingerprint.isNotEmpty()) {
                    val scoped = appContext.getDatabasePath(DatabaseFiles.databaseName(fingerprint))
                    // Adoption is only tried while the scoped file is absent. Once it exists, an
                    // unscoped file still on disk is ignored.
                    if (!scoped.exists()) {
                        val legacy = appContext.getDatabasePath("debrid_xtream_db")
                        if (legacy.exists()) {
                            // Adopt the data already on the device: move the existing
                            // database and its sidecar files onto the scoped name. A
                            // failure leaves the provider starting from an empty database.
                            var aborted = false
                            // Sidecar files are moved before the main file, and a sidecar that
                            // does not exist is skipped. The loop stops at the first one that
                            // exists but cannot be renamed.
                            for (sidecar in DatabaseFiles.SIDECAR_SUFFIXES) {
                                val from = File(legacy.path + sidecar)
                                if (from.exists() &&
                                    !from.renameTo(File(scoped.path + sidecar))
                                ) {
                                    aborted = true
                                }
                                if (aborted) break
                            }
                            // The main file is renamed only when no sidecar move failed. A failed
                            // sidecar therefore leaves the main file under its old name.
                            val renamed = !aborted && legacy.renameTo(scoped)
                            if (renamed) {
                                Log.i("ServerScopedDatabase", "Adopted the existing database for the active provider")
                                // After a successful rename, the database is built and returned
                                // here, with the same migrations and journal mode as the general
                                // path below.
                                val built = Room.databaseBuilder(
                                    appContext, AppDatabase::class.java, DatabaseFiles.databaseName(fingerprint)
                                )
                                // Room chooses migrations by their start and end versions, not by
                                // their position in this call, so the argument order does not
                                // decide the upgrade path.
                                built.addMigrations(KeyNavMap.presetA, KeyNavMap.presetB, KeyNavMap.presetC, KeyNavMap.presetH, KeyNavMap.presetI, KeyNavMap.presetJ, KeyNavMap.presetK, KeyNavMap.presetL, KeyNavMap.presetG, KeyNavMap.presetF, KeyNavMap.presetE, KeyNavMap.presetD)
                                // Write-ahead logging lets reads proceed while a write is in
                                // progress. The mode is set the same way on both build paths.
                                built.setJournalMode(JournalMode.WRITE_AHEAD_LOGGING)
                                val database = built.build() as AppDatabase
                                return database
                            } else {
                                // After this warning, control leaves the nested ifs and reaches
                                // the general builder, which opens the scoped name.
                                Log.w(
                                    "ServerScopedDatabase",
                                    "Could not adopt the existing database; the provider will start empty",
                                )
                            }
                        }
                    }
                }
                // Reached when the fingerprint is empty, when the scoped file already exists, when
                // there is no legacy file, or when adoption failed.
                val built1 = Room.databaseBuilder(
                    appContext, AppDatabase::class.java, DatabaseFiles.databaseName(fingerprint)
                )
                built1.addMigrations(KeyNavMap.presetA, KeyNavMap.presetB, KeyNavMap.presetC, KeyNavMap.presetH, KeyNavMap.presetI, KeyNavMap.presetJ, KeyNavMap.presetK, KeyNavMap.presetL, KeyNavMap.presetG, KeyNavMap.presetF, KeyNavMap.presetE, KeyNavMap.presetD)
                built1.setJournalMode(JournalMode.WRITE_AHEAD_LOGGING)
                val database = built1.build() as AppDatabase
                return database
            }
            5 -> {
                val database = component.appDatabaseProvider.get() as AppDatabase
                val categoryDao = database.getCategoryDao()
                Preconditions.checkNotNull(categoryDao)
                return categoryDao
            }
            6 -> {
                val database = component.appDatabaseProvider.get() as AppDatabase
                val favoriteDao = database.getFavoriteDao()
                Preconditions.checkNotNull(favoriteDao)
                return favoriteDao
            }
            7 -> {
                val database = component.appDatabaseProvider.get() as AppDatabase
                val searchDao = database.getSearchHistoryDao()
                Preconditions.checkNotNull(searchDao)
                return searchDao
            }
            8 -> {
                val database = component.appDatabaseProvider.get() as AppDatabase
                val epgDao = database.getEpgDao()
                Preconditions.checkNotNull(epgDao)
                return epgDao
            }
            9 -> {
                val database = component.appDatabaseProvider.get() as AppDatabase
                val vodDao = database.getVodDao()
                Preconditions.checkNotNull(vodDao)
                return vodDao
            }
            10 -> {
                val database = component.appDatabaseProvider.get() as AppDatabase
                val seriesDao = database.getSeriesDao()
                Preconditions.checkNotNull(seriesDao)
                return seriesDao
            }
            11 -> {
                val favoritesCache = FavoritesCache()
                return favoritesCache
            }
            12 -> {
                val app = component.appComponentHolder.appContext
                // The memory monitor is obtained through its companion's getInstance with the
                // application context, not by calling a constructor here.
                val metrics = MemoryMonitor.Companion.getInstance(app)
                return metrics
            }
            13 -> {
                val adultFilter = AdultFilter(component.appComponentHolder.appContext)
                return adultFilter
            }
            14 -> {
                val item = IndexedItem(this, 1)
                return item
            }
            15 -> {
                val database = component.appDatabaseProvider.get() as AppDatabase
                val queryDao = database.getQueryDao()
                Preconditions.checkNotNull(queryDao)
                return queryDao
            }
            16 -> {
                val vodRepository = IndexedItem(this, 2)
                return vodRepository
            }
            17 -> {
                val watchedStateStore = component.watchedStateStoreProvider.get() as WatchedStateStore
                // The repository wraps the watched-state store taken from its provider.
                return WatchedStateRepository(watchedStateStore)
            }
            18 -> {
                val database = component.appDatabaseProvider.get() as AppDatabase
                val bookmarkDao = database.getWatchedStateDao()
                Preconditions.checkNotNull(bookmarkDao)
                return bookmarkDao
            }
            20 -> {
                val clientBuilder = OkHttpClient.Builder()
                // The pool keeps at most 32 idle connections and drops each one after 10 minutes
                // without use.
                clientBuilder.connectionPool(ConnectionPool(32, 10L, TimeUnit.MINUTES))
                val unit = TimeUnit.SECONDS
                // Connect, read and write each time out after 15 seconds. The clients derived
                // below for ids 23, 25 and 38 raise some of these limits.
                clientBuilder.connectTimeout(15L, unit)
                clientBuilder.readTimeout(15L, unit)
                clientBuilder.writeTimeout(15L, unit)
                // Redirects are followed, including those that switch between HTTP and HTTPS.
                // Failed connections may be retried automatically.
                clientBuilder.followRedirects(true)
                clientBuilder.followSslRedirects(true)
                clientBuilder.retryOnConnectionFailure(true)
                return clientBuilder.build()
            }
            // Branch order inside when does not matter, because each id matches exactly one
            // branch. Id 19 can sit after 20 with no effect.
            19 -> {
                val appContext = component.appComponentHolder.appContext
                val apiHttpClient = component.apiHttpClientProvider.get() as OkHttpClient
                // The network holder receives the base client from apiHttpClientProvider,
                // unchanged.
                return NetworkService(appContext, apiHttpClient)
            }
            21 -> {
                val iptvSettings = IptvSettings(component.appComponentHolder.appContext)
                return iptvSettings
            }
            22 -> {
                val credentialsPrefs = CredentialsPrefs(component.appComponentHolder.appContext)
                return credentialsPrefs
            }
            23 -> {
                val httpClient = component.apiHttpClientProvider.get() as OkHttpClient
                // newBuilder keeps the base client's connection pool and settings. This copy
                // raises connect and read to 30 seconds, while write stays at the base 15.
                val timeoutBased = httpClient.newBuilder()
                timeoutBased.connectTimeout(30L, TimeUnit.SECONDS)
                timeoutBased.readTimeout(30L, TimeUnit.SECONDS)
                val apiHttpClient = timeoutBased.build()
                val builder = Retrofit.Builder()
                // The address is a setting (api.themoviedb.org unless set).
                builder.baseUrl(ServiceHosts.tmdbBaseUrl(component.appComponentHolder.appContext))
                builder.client(apiHttpClient)
                builder.addConverterFactory(GsonConverterFactory.create(Gson()))
                // Retrofit's baseUrl call above throws IllegalArgumentException when the URL's
                // path does not end in a slash. A malformed setting therefore fails when this
                // branch runs.
                val service = builder.build().create(TmdbService::class.java)
                return service as TmdbService
            }
            24 -> {
                // The arguments follow UnifiedSourceProvider's constructor order.
                val xtreamRepository = component.xtreamRepositoryProvider.get() as XtreamRepository
                val apiService = component.addonServiceProvider.get() as AddonService
                // ApiCalls is built here around the addon service, not fetched from a provider.
                val apiCalls = ApiCalls(apiService)
                // appConfig() is cast to TMDBClient. The same component call supplies the TMDB
                // client to ids 24 and 39 and to several view models.
                val tmdbClient = component.appConfig() as TMDBClient
                val mediaFusionFetcher = component.mediaFusionFetcherProvider.get() as MediaFusionFetcher
                val iptvSettings = component.iptvSettingsProvider.get() as IptvSettings
                val dynamicAddonFetcher = component.dynamicAddonFetcherProvider.get() as DynamicAddonFetcher
                val addonSearcher = component.addonSearcherProvider.get() as AddonSearcher
                val addonRepository = component.addonRepositoryProvider.get() as AddonRepository
                val languageSyncRepository = component.languageSyncRepositoryProvider.get() as LanguageSyncRepository
                val credentialsPrefs = component.credentialsPrefsProvider.get() as CredentialsPrefs
                return UnifiedSourceProvider(xtreamRepository, apiCalls, tmdbClient, mediaFusionFetcher, iptvSettings, dynamicAddonFetcher, addonSearcher, addonRepository, languageSyncRepository, credentialsPrefs)
            }
            25 -> {
                val httpClient = component.apiHttpClientProvider.get() as OkHttpClient
                // Same 30-second connect and read limits as id 23. Here the Gson converter is
                // added before the client is attached, and Retrofit.Builder does not depend on
                // that order.
                val clientBuilder = httpClient.newBuilder()
                clientBuilder.connectTimeout(30L, TimeUnit.SECONDS)
                clientBuilder.readTimeout(30L, TimeUnit.SECONDS)
                val builder = Retrofit.Builder()
                // The address is a setting (the addon API's placeholder host unless set).
                builder.baseUrl(ServiceHosts.addonBaseUrl(component.appComponentHolder.appContext))
                builder.addConverterFactory(GsonConverterFactory.create(Gson()))
                val built = clientBuilder.build()
                builder.client(built)
                val service = builder.build().create(AddonService::class.java)
                return service as AddonService
            }
            26 -> {
                val apiService = component.addonServiceProvider.get() as AddonService
                val addonRepository = component.addonRepositoryProvider.get() as AddonRepository
                // The fetcher shares the addon service and addon repository taken from the
                // component's providers.
                val fetcher = MediaFusionFetcher(apiService, addonRepository)
                return fetcher
            }
            27 -> {
                val addonRepository = AddonRepository(component.appComponentHolder.appContext)
                return addonRepository
            }
            28 -> {
                // Takes the Gson from jsonConverterFactoryProvider instead of creating its own. Id
                // 30 does the same.
                val dynamicAddonFetcher = DynamicAddonFetcher(component.jsonConverterFactoryProvider.get() as Gson)
                return dynamicAddonFetcher
            }
            29 -> {
                val gson = Gson()
                return gson
            }
            30 -> {
                val gson = component.jsonConverterFactoryProvider.get() as Gson
                val searcher = AddonSearcher(gson)
                return searcher
            }
            31 -> {
                val languageSyncState = component.syncStateProvider.get() as SyncState2
                val languageSyncProber = component.languageSourceProvider.get() as LanguageSource
                // The repository combines the sync state and the language source from their
                // providers.
                val languageSyncRepository = LanguageSyncRepository(languageSyncState, languageSyncProber)
                return languageSyncRepository
            }
            32 -> {
                val database = component.appDatabaseProvider.get() as AppDatabase
                val releaseDao = database.getReleaseLanguageDao()
                Preconditions.checkNotNull(releaseDao)
                return releaseDao
            }
            33 -> {
                val languageSource = LanguageSource()
                return languageSource
            }
            34 -> {
                val okHttpClient = component.apiHttpClientProvider.get() as OkHttpClient
                val appContext = component.appComponentHolder.appContext
                // The debrid API's address and the user's debrid keys are read on each resolve.
                val sourceHub = SourceHub(okHttpClient, { ServiceHosts.addonBaseUrl(appContext) }) {
                    val credentials = component.credentialsPrefsProvider.get() as CredentialsPrefs
                    // A null key is dropped by listOfNotNull and a blank key by the filter. For
                    // example, if only the second getter returns a non-blank key, the map holds
                    // one entry under that service's label. If none is set, the map is empty.
                    listOfNotNull(
                        credentials.getRealDebridKey()?.let { "realdebrid" to it },
                        credentials.getAllDebridKey()?.let { "alldebrid" to it },
                        credentials.getTorBoxKey()?.let { "torbox" to it },
                    ).filter { it.second.isNotBlank() }.toMap()
                }
                return sourceHub
            }
            35 -> {
                val sourceHub = component.sourceHubProvider.get() as SourceHub
                // The resolver wraps whatever sourceHubProvider returns, so it works through the
                // hub built by id 34 when the component wires it that way.
                val sourceRouter = SourceRouter(sourceHub)
                return sourceRouter
            }
            36 -> {
                val xtreamRepository = component.xtreamRepositoryProvider.get() as XtreamRepository
                val seriesQueries = component.seriesQueriesProvider.get() as SeriesQueries
                val episodeDao = component.episodeDaoProvider.get() as EpisodeDao
                val seriesStore = component.seriesStoreProvider.get() as SeriesStore
                val legacySeriesQueries = component.seriesQueriesProvider.get() as SeriesQueries
                // Receives the whole database as well as the individual DAOs and stores taken from
                // it.
                val appDatabase = component.appDatabaseProvider.get() as AppDatabase
                // Arguments are in constructor order.
                val seriesEpisodeRepository = SeriesEpisodeRepository(
                    xtreamRepository, seriesQueries, episodeDao, seriesStore, legacySeriesQueries, appDatabase
                )
                return seriesEpisodeRepository
            }
            37 -> {
                val appDatabase = component.appDatabaseProvider.get() as AppDatabase
                val episodeDao = appDatabase.getEpisodeDao()
                Preconditions.checkNotNull(episodeDao)
                return episodeDao
            }
            38 -> {
                val apiHttpClient = component.apiHttpClientProvider.get() as OkHttpClient
                // This variant reads for up to 30 seconds but keeps a 15-second connect limit. It
                // inherits the base pool and the 15-second write timeout.
                val timeoutBased = apiHttpClient.newBuilder()
                timeoutBased.readTimeout(30L, TimeUnit.SECONDS)
                timeoutBased.connectTimeout(15L, TimeUnit.SECONDS)
                val client = timeoutBased.build()
                return client
            }
            39 -> {
                val apiService = component.addonServiceProvider.get() as AddonService
                val apiCalls = ApiCalls(apiService)
                val tmdbClient = component.appConfig() as TMDBClient
                val addonRepository = component.addonRepositoryProvider.get() as AddonRepository
                val localCache = component.localCacheProvider.get() as LocalCache
                val favoriteDao = component.favoriteDaoProvider.get() as FavoriteDao
                // Like id 24, this branch wraps the addon service in its own ApiCalls, so the two
                // repositories never share an ApiCalls instance from this factory.
                val vodRepository = VodRepository(apiCalls, tmdbClient, addonRepository, localCache, favoriteDao)
                return vodRepository
            }
            40 -> {
                // The local cache and the home preferences below are built directly from the
                // application context.
                val localCache = LocalCache(component.appComponentHolder.appContext)
                return localCache
            }
            41 -> {
                val homePreferences = HomePreferences(component.appComponentHolder.appContext)
                return homePreferences
            }
            43 -> {
                val epgLoader = EpgLoader()
                return epgLoader
            }
            // Id 42 waits for its class to join the build
            // (as in the first commit); until then asking for one fails here.
            else -> {
                // The AssertionError carries the id, so a provider created with an unknown id
                // fails on its first get().
                throw AssertionError(providerId)
            }
        }
    }
}
