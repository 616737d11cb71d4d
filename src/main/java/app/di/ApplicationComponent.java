/*
 * Root dependency container of the app. The constructor wraps one MainProviderFactory per binding,
 * tagged with an index, in a caching provider, and the entry-point methods fetch from those
 * providers. Forty-four provider fields use the indices 0 to 43, each exactly once. Forty-one are
 * DoubleCheck-wrapped, so each builds its object on the first get and returns that same instance
 * afterwards. The three worker fields use SingleCheck, which also caches but takes no lock. Each
 * retainedComponentBuilder build makes a new ServiceComponent that shares this instance, so every
 * deeper component reaches these singletons.
 */
package app.di;

import dagger.internal.DoubleCheck;

import dagger.internal.SingleCheck;

import u8.AppModule;




import javax.inject.Provider;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;




public final class ApplicationComponent implements AppEntryPoint, app.series3.EpisodeEntryPoint, dagger.hilt.internal.GeneratedComponent, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint {
  /**
   * Module instance passed in at construction; appConfig reads its appContext to look up the TMDB
   * API key.
   */
  public final AppModule appComponentHolder;

  public final ApplicationComponent self = this;

  /**
   * Each provider field is final and assigned once in the constructor, and holds the caching
   * wrapper rather than the MainProviderFactory itself, so two get calls on a DoubleCheck field
   * give the same object.
   */
  public final Provider appDatabaseProvider;

  public final Provider seriesStoreProvider;

  public final Provider episodeStoreProvider;

  public final Provider apiConfigProvider;

  public final Provider favoriteDaoProvider;

  public final Provider databaseHolderProvider;

  public final Provider epgDaoProvider;

  public final Provider vodStoreProvider;

  public final Provider seriesDaoProvider;

  public final Provider favoritesCacheProvider;

  public final Provider memoryMonitorProvider;

  public final Provider adultFilterProvider;

  public final Provider xtreamRepositoryProvider;

  public final Provider epgSyncWorker;

  public final Provider seriesQueriesProvider;

  public final Provider seriesCachePruningWorker;

  public final Provider seriesSyncWorker;

  public final Provider watchedStateStoreProvider;

  public final Provider watchedStateRepositoryProvider;

  public final Provider apiHttpClientProvider;

  public final Provider networkServiceProvider;

  public final Provider iptvSettingsProvider;

  public final Provider credentialsPrefsProvider;

  public final Provider tmdbServiceProvider;

  public final Provider addonServiceProvider;

  public final Provider addonRepositoryProvider;

  public final Provider mediaFusionFetcherProvider;

  public final Provider jsonConverterFactoryProvider;

  public final Provider dynamicAddonFetcherProvider;

  public final Provider addonSearcherProvider;

  public final Provider syncStateProvider;

  public final Provider languageSourceProvider;

  public final Provider languageSyncRepositoryProvider;

  public final Provider unifiedSourcesProvider;

  public final Provider sourceHubProvider;

  public final Provider sourceRouterProvider;

  public final Provider episodeDaoProvider;

  public final Provider seriesEpisodeRepositoryProvider;

  public final Provider okHttpClientProvider;

  public final Provider localCacheProvider;

  public final Provider vodRepositoryProvider;

  public final Provider homePreferencesProvider;

  public final Provider syncRepositoryProvider;

  public final Provider epgLoaderProvider;

  public ApplicationComponent(AppModule appModule) {
    // Assigned before any factory is made, since each MainProviderFactory receives this component;
    // the DoubleCheck and SingleCheck wrappers call their factory only on the first get, and
    // nothing in this constructor calls get.
    this.appComponentHolder = appModule;
    // The indices are not assigned in field order. For example, xtreamRepositoryProvider takes 1 while
    // appDatabaseProvider takes 4. Keep each field paired with its own number when reordering
    // these lines.
    this.appDatabaseProvider = DoubleCheck.provider(new MainProviderFactory(this, 4));
    this.seriesStoreProvider = DoubleCheck.provider(new MainProviderFactory(this, 3));
    this.episodeStoreProvider = DoubleCheck.provider(new MainProviderFactory(this, 5));
    this.apiConfigProvider = DoubleCheck.provider(new MainProviderFactory(this, 2));
    this.favoriteDaoProvider = DoubleCheck.provider(new MainProviderFactory(this, 6));
    this.databaseHolderProvider = DoubleCheck.provider(new MainProviderFactory(this, 7));
    this.epgDaoProvider = DoubleCheck.provider(new MainProviderFactory(this, 8));
    this.vodStoreProvider = DoubleCheck.provider(new MainProviderFactory(this, 9));
    this.seriesDaoProvider = DoubleCheck.provider(new MainProviderFactory(this, 10));
    this.favoritesCacheProvider = DoubleCheck.provider(new MainProviderFactory(this, 11));
    this.memoryMonitorProvider = DoubleCheck.provider(new MainProviderFactory(this, 12));
    this.adultFilterProvider = DoubleCheck.provider(new MainProviderFactory(this, 13));
    this.xtreamRepositoryProvider = DoubleCheck.provider(new MainProviderFactory(this, 1));
    // This field and the two series worker fields use SingleCheck.provider over a MainProviderFactory
    // instead of DoubleCheck.provider. Moving a binding between the two forms changes how it is
    // constructed.
    this.epgSyncWorker = SingleCheck.provider(new MainProviderFactory(this, 0));
    this.seriesQueriesProvider = DoubleCheck.provider(new MainProviderFactory(this, 15));
    // A SingleCheck wrapper can run its factory twice if two threads make the first get at the
    // same time, though later calls still return one cached value.
    this.seriesCachePruningWorker = SingleCheck.provider(new MainProviderFactory(this, 14));
    this.seriesSyncWorker = SingleCheck.provider(new MainProviderFactory(this, 16));
    this.watchedStateStoreProvider = DoubleCheck.provider(new MainProviderFactory(this, 18));
    this.watchedStateRepositoryProvider = DoubleCheck.provider(new MainProviderFactory(this, 17));
    this.apiHttpClientProvider = DoubleCheck.provider(new MainProviderFactory(this, 20));
    this.networkServiceProvider = DoubleCheck.provider(new MainProviderFactory(this, 19));
    this.iptvSettingsProvider = DoubleCheck.provider(new MainProviderFactory(this, 21));
    this.credentialsPrefsProvider = DoubleCheck.provider(new MainProviderFactory(this, 22));
    this.tmdbServiceProvider = DoubleCheck.provider(new MainProviderFactory(this, 23));
    this.addonServiceProvider = DoubleCheck.provider(new MainProviderFactory(this, 25));
    this.addonRepositoryProvider = DoubleCheck.provider(new MainProviderFactory(this, 27));
    this.mediaFusionFetcherProvider = DoubleCheck.provider(new MainProviderFactory(this, 26));
    this.jsonConverterFactoryProvider = DoubleCheck.provider(new MainProviderFactory(this, 29));
    this.dynamicAddonFetcherProvider = DoubleCheck.provider(new MainProviderFactory(this, 28));
    this.addonSearcherProvider = DoubleCheck.provider(new MainProviderFactory(this, 30));
    this.syncStateProvider = DoubleCheck.provider(new MainProviderFactory(this, 32));
    this.languageSourceProvider = DoubleCheck.provider(new MainProviderFactory(this, 33));
    this.languageSyncRepositoryProvider = DoubleCheck.provider(new MainProviderFactory(this, 31));
    // Index 24 is assigned here, well after 23 and 25; since the constructor uses each of 0 to 43
    // exactly once, a new binding would take 44.
    this.unifiedSourcesProvider = DoubleCheck.provider(new MainProviderFactory(this, 24));
    this.sourceHubProvider = DoubleCheck.provider(new MainProviderFactory(this, 34));
    this.sourceRouterProvider = DoubleCheck.provider(new MainProviderFactory(this, 35));
    this.episodeDaoProvider = DoubleCheck.provider(new MainProviderFactory(this, 37));
    this.seriesEpisodeRepositoryProvider = DoubleCheck.provider(new MainProviderFactory(this, 36));
    this.okHttpClientProvider = DoubleCheck.provider(new MainProviderFactory(this, 38));
    this.localCacheProvider = DoubleCheck.provider(new MainProviderFactory(this, 40));
    this.vodRepositoryProvider = DoubleCheck.provider(new MainProviderFactory(this, 39));
    this.homePreferencesProvider = DoubleCheck.provider(new MainProviderFactory(this, 41));
    this.syncRepositoryProvider = DoubleCheck.provider(new MainProviderFactory(this, 42));
    this.epgLoaderProvider = DoubleCheck.provider(new MainProviderFactory(this, 43));
  }

  @Override
  public repository.WatchedStateRepository watchedStateRepository() {
    // DoubleCheck-wrapped, so every call returns the same repository; the cast relies on
    // MainProviderFactory index 17 producing a WatchedStateRepository.
    return (repository.WatchedStateRepository) watchedStateRepositoryProvider.get();
  }

  /**
   * Calls tmdbServiceProvider.get() on each invocation and hands the TMDB service (index 23) out in its
   * client, with the API key setting.
   */
  public final Object appConfig() {
    // Captured for the lambda, which calls tmdbApiKey(context) each time it runs, so the key is
    // read on each use rather than once when the client is built; the service is shared because
    // tmdbServiceProvider is DoubleCheck-wrapped, while each appConfig call makes a new
    // TMDBClient.
    final android.content.Context context = appComponentHolder.appContext;
    return new app.tmdb.TMDBClient((api.TmdbService) tmdbServiceProvider.get(), () -> api.ServiceHosts.INSTANCE.tmdbApiKey(context));
  }

  /** The activity-retained component (one per activity, kept across configuration changes). */
  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedComponentBuilder() {
      @Override
      public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
        // The holder is dropped; the ServiceComponent built below never receives it, so build
        // works whether or not this was called.
        return this;
      }

      @Override
      public dagger.hilt.android.components.ActivityRetainedComponent build() {
        // Each build makes a new ServiceComponent tied to this same application component, so
        // retained components differ but share every singleton provider above.
        return new ServiceComponent(ApplicationComponent.this);
      }
    };
  }

  /** No module disables Hilt's fragment getContext fix. */
  @Override
  public java.util.Set<Boolean> getDisableFragmentGetContextFix() {
    return java.util.Collections.emptySet();
  }
}
