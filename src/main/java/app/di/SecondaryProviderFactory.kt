package app.di

import app.addons.AddonSearcher
import app.cache2.ApiConfig
import app.cache2.FavoritesCache
import channels.ChannelsViewModel
import checks.ProvisionChecks
import app.db.iptv.DatabaseHolder
import app.db.iptv.EpgDao
import app.db.iptv.SeriesQueries
import app.db.iptv.VodStore
import app.db.iptv.WatchedStateStore
import app.content.DebridCatalogViewModel
import dispatch.IoDispatcher
import epg.EpgLoader
import app.series3.EpisodeViewModel
import app.stream.MutableStateFlows
import app.home.HomeViewModel
import app.languages.LanguageSyncRepository
import library.LibraryViewModel
import app.settings.MainViewModel
import moviedetail.MovieDetailViewModel
import overview.IdleState
import overview.OverviewViewModel
import app.player.PlayerViewModel
import app.settings2.AddonRepository
import app.settings2.CredentialsPrefs
import app.settings2.HomePreferences
import prefs.LocalCache
import app.data.query.EpisodeDao
import query.QueryDao
import repository.XtreamRepository
import app.dispatch.SearchViewModel
import app.series2.SeriesEpisodeRepository
import seriesui.SeriesDetailViewModel
import app.series.SeriesViewModel
import settings.SettingsViewModel
import sources.SourceHub
import sources.SourceRouter
import app.sources.UnifiedSourceProvider
import app.sources.VodRepository
import app.guide.StreamLoader
import vodlist.VodListViewModel
import mg.DiscoveryViewModel
import javax.inject.Provider

/**
 * Provides the view-model bindings, each selected by [providerId]. View models
 * that need it receive the saved state handle held by [owner].
 */
class SecondaryProviderFactory(val component: ApplicationComponent, val owner: ItemBindingBase, val providerId: Int) : Provider<Any> {

    /**
     * Builds a new view model on every call. Ids 7, 8, 11, 13 and 15 read the saved state handle
     * from owner at construction, so owner must already hold it.
     */
    override fun get(): Any {
        when (providerId) {
            0 -> return VodListViewModel(component.vodRepositoryProvider.get() as VodRepository)
            1 -> return DiscoveryViewModel(component.vodRepositoryProvider.get() as VodRepository)
            2 -> return DebridCatalogViewModel(component.vodRepositoryProvider.get() as VodRepository, component.addonRepositoryProvider.get() as AddonRepository)
            3 -> {
                val game15 = (component.xtreamRepositoryProvider.get() as XtreamRepository)
                val viewModel = OverviewViewModel()
                MutableStateFlows.mutableStateFlow(IdleState.INSTANCE)
                MutableStateFlows.mutableStateFlow(null)
                return viewModel
            }
            4 -> {
                val game15 = component.xtreamRepositoryProvider.get() as XtreamRepository
                val list = LibraryViewModel(game15)
                return list
            }
            // Receives the application context, never an activity context.
            5 -> return HomeViewModel(
                component.xtreamRepositoryProvider.get() as XtreamRepository,
                component.appConfig(),
                component.addonRepositoryProvider.get() as AddonRepository,
                component.homePreferencesProvider.get() as HomePreferences,
                component.credentialsPrefsProvider.get() as CredentialsPrefs,
                component.localCacheProvider.get() as LocalCache,
                component.queryDaoProvider.get() as QueryDao,
                component.episodeDaoProvider.get() as EpisodeDao,
                component.appComponentHolder.appContext
            )
            // StreamLoader is provided alongside the view models and takes the EPG DAO directly
            // rather than going through a repository.
            6 -> return StreamLoader(
                component.xtreamRepositoryProvider.get() as XtreamRepository,
                component.epgDaoProvider.get() as EpgDao,
                component.appComponentHolder.appContext
            )
            7 -> {
                val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
                val appContext = component.appComponentHolder.appContext
                val savedStateHandle = owner.savedStateHandle
                val dispatcher = IoDispatcher.INSTANCE
                // A null dispatcher fails here rather than later inside ChannelsViewModel.
                ProvisionChecks.checkNotNull(dispatcher)
                return ChannelsViewModel(repository, appContext, savedStateHandle, dispatcher)
            }
            8 -> return SettingsViewModel(
                owner.savedStateHandle,
                component.appConfig()
            )
            // This case pulls in the most providers. Resolving it also provisions the series
            // episode repository, source hub, router, unified sources and language sync
            // repository.
            9 -> return PlayerViewModel(
                component.xtreamRepositoryProvider.get() as XtreamRepository,
                component.seriesEpisodeRepositoryProvider.get() as SeriesEpisodeRepository,
                component.apiConfigProvider.get() as ApiConfig,
                component.sourceHubProvider.get() as SourceHub,
                component.unifiedSourcesProvider.get() as UnifiedSourceProvider,
                component.sourceRouterProvider.get() as SourceRouter,
                component.appConfig(),
                component.languageSyncRepositoryProvider.get() as LanguageSyncRepository,
                component.appComponentHolder.appContext
            )
            10 -> return SearchViewModel(
                component.xtreamRepositoryProvider.get() as XtreamRepository,
                component.databaseHolderProvider.get() as DatabaseHolder
            )
            // The saved state handle is passed last, after the repository, DAO and watched-state
            // store.
            11 -> return EpisodeViewModel(
                component.seriesEpisodeRepositoryProvider.get() as SeriesEpisodeRepository,
                component.episodeDaoProvider.get() as EpisodeDao,
                component.watchedStateStoreProvider.get() as WatchedStateStore,
                owner.savedStateHandle,
            )
            12 -> return SeriesViewModel(
                component.xtreamRepositoryProvider.get() as XtreamRepository,
                component.epgLoaderProvider.get() as EpgLoader
            )
            13 -> return SeriesDetailViewModel(
                component.xtreamRepositoryProvider.get() as XtreamRepository,
                component.seriesQueriesProvider.get() as SeriesQueries,
                component.favoritesCacheProvider.get() as FavoritesCache,
                component.seriesEpisodeRepositoryProvider.get() as SeriesEpisodeRepository,
                component.episodeDaoProvider.get() as EpisodeDao,
                component.appComponentHolder.appContext,
                owner.savedStateHandle
            )
            14 -> return MainViewModel(
                component.appComponentHolder.appContext,
                component.addonRepositoryProvider.get() as AddonRepository,
                component.homePreferencesProvider.get() as HomePreferences,
                component.xtreamRepositoryProvider.get() as XtreamRepository
            )
            15 -> return MovieDetailViewModel(
                component.xtreamRepositoryProvider.get() as XtreamRepository,
                component.vodStoreProvider.get() as VodStore,
                component.favoritesCacheProvider.get() as FavoritesCache,
                owner.savedStateHandle
            )
            else -> {
                // No binding exists beyond 15. Reaching here means the component and this switch
                // disagree on an id.
                throw AssertionError(providerId)
            }
        }
    }
}
