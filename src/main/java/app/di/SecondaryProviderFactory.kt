package app.di

import app.cache2.ApiConfig
import app.cache2.FavoritesCache
import app.db.iptv.DatabaseHolder
import app.db.iptv.EpgDao
import app.db.iptv.SeriesQueries
import app.db.iptv.VodStore
import app.db.iptv.WatchedStateStore
import app.languages.LanguageSyncRepository
import app.settings2.AddonRepository
import app.settings2.CredentialsPrefs
import app.settings2.HomePreferences
import app.data.query.EpisodeDao
import repository.XtreamRepository
import app.series2.SeriesEpisodeRepository
import seriesui.SeriesDetailViewModel
import moviedetail.MovieDetailViewModel
import app.series.SeriesViewModel
import epg.EpgLoader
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
