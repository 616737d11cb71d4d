/*
 * Builds view models for the component. get() switches on the id fixed at construction, takes each
 * dependency from the component's providers, casts it, and passes it to the matching constructor.
 * The channels, episode, series-detail and movie-detail view models also receive the saved state
 * handle, which is read from owner on each call. Ids 3, 4 and 8, and any id outside 0 to 15, have
 * no branch and throw AssertionError.
 */
package app.di

import app.cache2.ApiConfig
import app.cache2.FavoritesCache
import app.db.iptv.DatabaseHolder
import app.db.iptv.EpgDao
import app.db.iptv.SeriesQueries
import app.db.iptv.VodStore
import app.db.iptv.WatchedStateStore
import app.languages.LanguageSyncRepository
import app.dispatch.SearchViewModel
import app.settings.MainViewModel
import app.settings2.AddonRepository
import app.settings2.CredentialsPrefs
import channels.ChannelsViewModel
import dagger.internal.Preconditions
import kotlinx.coroutines.Dispatchers
import app.settings2.HomePreferences
import app.data.query.EpisodeDao
import app.home.HomeViewModel
import app.content.DebridCatalogViewModel
import app.sources.VodRepository
import mg.DiscoveryViewModel
import app.tmdb.TMDBClient
import prefs.LocalCache
import repository.XtreamRepository
import app.guide.StreamLoader
import app.series2.SeriesEpisodeRepository
import seriesui.SeriesDetailViewModel
import moviedetail.MovieDetailViewModel
import vodlist.VodListViewModel
import app.series.SeriesViewModel
import app.series3.EpisodeViewModel
import epg.EpgLoader
import app.player.PlayerViewModel
import app.sources.DebridPlaybackRepository
import app.sources.PlaybackResolver
import app.sources.UnifiedSourceProvider
import javax.inject.Provider

/**
 * Provides the view-model bindings, each selected by [providerId]. View models
 * that need it receive the saved state handle held by [owner].
 */
class SecondaryProviderFactory(val component: ApplicationComponent, val owner: ItemBindingBase, val providerId: Int) : Provider<Any> {

    /**
     * A new view model is constructed on every call. Only its dependencies can be shared,
     * depending on what the component's providers return.
     */
    override fun get(): Any {
        when (providerId) {
            // The key of id 0 is vodlist.VodListViewModel (the movies tab's).
            0 -> return VodListViewModel(component.xtreamRepositoryProvider.get() as XtreamRepository)
            // The key of id 1 is mg.DiscoveryViewModel (the see-all grid's view model).
            1 -> return DiscoveryViewModel(component.vodRepositoryProvider.get() as VodRepository)
            // Ids 1 and 2 both draw on vodRepositoryProvider. Id 2 also gets the addon repository.
            2 -> return DebridCatalogViewModel(component.vodRepositoryProvider.get() as VodRepository, component.addonRepositoryProvider.get() as AddonRepository)
            // Nine arguments are passed in constructor order, ending with the application context.
            5 -> return HomeViewModel(
                component.xtreamRepositoryProvider.get() as XtreamRepository,
                component.appConfig() as TMDBClient,
                component.addonRepositoryProvider.get() as AddonRepository,
                component.homePreferencesProvider.get() as HomePreferences,
                component.credentialsPrefsProvider.get() as CredentialsPrefs,
                component.localCacheProvider.get() as LocalCache,
                component.seriesQueriesProvider.get() as SeriesQueries,
                component.episodeDaoProvider.get() as EpisodeDao,
                component.appComponentHolder.appContext
            )
            // Built like the view models, from the repository, the EPG DAO and the application
            // context.
            6 -> return StreamLoader(
                component.xtreamRepositoryProvider.get() as XtreamRepository,
                component.epgDaoProvider.get() as EpgDao,
                component.appComponentHolder.appContext
            )
            7 -> {
                val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
                val appContext = component.appComponentHolder.appContext
                val savedStateHandle = owner.savedStateHandle
                // The dispatcher is passed as a constructor argument instead of being fixed inside
                // the view model.
                val dispatcher = Dispatchers.IO
                // Dispatchers.IO is a non-null object, so this check always passes.
                Preconditions.checkNotNull(dispatcher)
                return ChannelsViewModel(repository, appContext, savedStateHandle, dispatcher)
            }
            // Receives the debrid playback repository, the unified source provider and the
            // playback resolver together. In the main factory, the resolver is built on top of
            // that same playback repository's provider.
            9 -> return PlayerViewModel(
                component.xtreamRepositoryProvider.get() as XtreamRepository,
                component.seriesEpisodeRepositoryProvider.get() as SeriesEpisodeRepository,
                component.apiConfigProvider.get() as ApiConfig,
                component.sourceHubProvider.get() as DebridPlaybackRepository,
                component.unifiedSourcesProvider.get() as UnifiedSourceProvider,
                component.sourceRouterProvider.get() as PlaybackResolver,
                component.appConfig() as TMDBClient,
                component.languageSyncRepositoryProvider.get() as LanguageSyncRepository,
                component.appComponentHolder.appContext
            )
            // Search works from the repository and the database holder.
            10 -> return SearchViewModel(
                component.xtreamRepositoryProvider.get() as XtreamRepository,
                component.databaseHolderProvider.get() as DatabaseHolder
            )
            // The handle passed last is taken from owner at this call, not held by this factory.
            11 -> return EpisodeViewModel(
                component.seriesEpisodeRepositoryProvider.get() as SeriesEpisodeRepository,
                component.episodeDaoProvider.get() as EpisodeDao,
                component.watchedStateStoreProvider.get() as WatchedStateStore,
                owner.savedStateHandle,
            )
            // The series list view model gets the EpgLoader from epgLoaderProvider alongside the
            // repository.
            12 -> return SeriesViewModel(
                component.xtreamRepositoryProvider.get() as XtreamRepository,
                component.epgLoaderProvider.get() as EpgLoader
            )
            // The handle is the last of seven arguments and is again read from owner.
            13 -> return SeriesDetailViewModel(
                component.xtreamRepositoryProvider.get() as XtreamRepository,
                component.seriesQueriesProvider.get() as SeriesQueries,
                component.favoritesCacheProvider.get() as FavoritesCache,
                component.seriesEpisodeRepositoryProvider.get() as SeriesEpisodeRepository,
                component.episodeDaoProvider.get() as EpisodeDao,
                component.appComponentHolder.appContext,
                owner.savedStateHandle
            )
            // The application context comes first here, unlike most branches, matching this
            // constructor's parameter order.
            14 -> return MainViewModel(
                component.appComponentHolder.appContext,
                component.addonRepositoryProvider.get() as AddonRepository,
                component.homePreferencesProvider.get() as HomePreferences,
                component.xtreamRepositoryProvider.get() as XtreamRepository
            )
            // Besides the handle, the movie detail view model gets the VOD store, the favorites
            // cache and the TMDB client.
            15 -> return MovieDetailViewModel(
                component.xtreamRepositoryProvider.get() as XtreamRepository,
                component.vodStoreProvider.get() as VodStore,
                component.favoritesCacheProvider.get() as FavoritesCache,
                component.appConfig() as TMDBClient,
                owner.savedStateHandle
            )
            else -> {
                // The AssertionError carries the id, so a key mapped to an id without a branch
                // fails on its first request.
                throw AssertionError(providerId)
            }
        }
    }
}
