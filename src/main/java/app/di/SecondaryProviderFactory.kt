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
import app.settings2.HomePreferences
import app.data.query.EpisodeDao
import repository.XtreamRepository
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
            10 -> return SearchViewModel(
                component.xtreamRepositoryProvider.get() as XtreamRepository,
                component.databaseHolderProvider.get() as DatabaseHolder
            )
            14 -> return MainViewModel(
                component.appComponentHolder.appContext,
                component.addonRepositoryProvider.get() as AddonRepository,
                component.homePreferencesProvider.get() as HomePreferences,
                component.xtreamRepositoryProvider.get() as XtreamRepository
            )
            else -> {
                // No binding exists beyond 15. Reaching here means the component and this switch
                // disagree on an id.
                throw AssertionError(providerId)
            }
        }
    }
}
