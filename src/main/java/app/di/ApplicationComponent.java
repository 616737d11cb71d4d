package app.di;

import app.series.StateHolder;

import app.player.PlaybackEntryPoint;

import u8.AppModule;

import w1.ComponentContainer;

import ve.Context;

import q4.ScopeFormatter;

import xh.Provider;
import xh.SingleProvider;

import app.series3.Module;

import rh.Hook;

import uh.Factory;

/**
 * Application-wide holder whose providers are all created once, in the constructor, and never
 * replaced.
 */
public final class ApplicationComponent implements AppEntryPoint, Module, PlaybackEntryPoint, StateHolder, Hook, Factory, wh.ComponentMarker {
  public final AppModule appModule;

  public final ApplicationComponent self = this;

  public final Provider inputStreamProvider;

  public final Provider providePlaylistTokenProvider;

  public final Provider provideTokenProvider;

  public final Provider provideActionRequiredProvider;

  public final Provider provideBroadcastAddressProvider;

  public final Provider provideClientSecret_VersionProvider;

  public final Provider provideKeyPathProvider;

  public final Provider providePlaylistUrlProvider;

  public final Provider gsonProvider;

  public final Provider multiBrowseTrackerProvider;

  public final Provider httpLoggingInterceptorProvider;

  public final Provider okHttpClientProvider;

  public final Provider userAgentProvider;

  public final Provider retrofitProvider;

  public final Provider tmdbApiProvider;

  public final Provider tmdbRepositoryProvider;

  public final Provider tmdbRemoteDataSourceProvider;

  public final Provider provideNetworkInterceptorProvider;

  public final Provider downloadHolderClientProvider;

  public final Provider contentResolverProvider;

  public final Provider baseBaseProvider;

  public final Provider baseCloseableProvider;

  public final Provider contentResolverSingletonLifecycleOwnerStatusProvider;

  public final Provider cacheProvider;

  public final Provider provideTaskLabelProvider;

  public final Provider restartScreenTimeoutSecsProvider;

  public final Provider customCollectionProvider;

  public final Provider ipAddressResultProvider;

  public final Provider navigatorViewProvider;

  public final Provider provideNetworkObservableProvider;

  public final Provider provideNetworkTaskProvider;

  public final Provider cacheInterceptorProvider;

  public final Provider autofitImageViewProvider;

  public final Provider sharedPrefsHelperProvider;

  public final Provider provideDatabaseProvider;

  public final Provider contentRepositoryProvider;

  public final Provider delegatesProvider;

  public final Provider binding36Provider;

  public final Provider binding38Provider;

  public final Provider binding40Provider;

  public final Provider binding39Provider;

  public final Provider binding41Provider;

  public final Provider binding42Provider;

  public final Provider binding43Provider;

  /**
   * Each provider gets this component and an integer index. The index, not the field name, decides
   * what the provider yields. Indices 0 through 43 are each used exactly once, so adding a binding
   * needs 44, and reusing a number would make two fields yield the same thing.
   */
  public ApplicationComponent(AppModule appModule) {
    this.appModule = appModule;
    // The indices are not assigned in field order. For example, userAgentProvider takes 1 while
    // inputStreamProvider takes 4. Keep each field paired with its own number when reordering
    // these lines.
    this.inputStreamProvider = ScopeFormatter.create(this, 4);
    this.providePlaylistTokenProvider = ScopeFormatter.create(this, 3);
    this.provideTokenProvider = ScopeFormatter.create(this, 5);
    this.provideActionRequiredProvider = ScopeFormatter.create(this, 2);
    this.provideBroadcastAddressProvider = ScopeFormatter.create(this, 6);
    this.provideClientSecret_VersionProvider = ScopeFormatter.create(this, 7);
    this.provideKeyPathProvider = ScopeFormatter.create(this, 8);
    this.providePlaylistUrlProvider = ScopeFormatter.create(this, 9);
    this.gsonProvider = ScopeFormatter.create(this, 10);
    this.multiBrowseTrackerProvider = ScopeFormatter.create(this, 11);
    this.httpLoggingInterceptorProvider = ScopeFormatter.create(this, 12);
    this.okHttpClientProvider = ScopeFormatter.create(this, 13);
    this.userAgentProvider = ScopeFormatter.create(this, 1);
    // This field and the two tmdb fields use SingleProvider.wrap over a MainProviderFactory
    // instead of ScopeFormatter.create. Moving a binding between the two forms changes how it is
    // constructed.
    this.retrofitProvider = SingleProvider.wrap(new MainProviderFactory(this, 0));
    this.tmdbApiProvider = ScopeFormatter.create(this, 15);
    this.tmdbRepositoryProvider = SingleProvider.wrap(new MainProviderFactory(this, 14));
    this.tmdbRemoteDataSourceProvider = SingleProvider.wrap(new MainProviderFactory(this, 16));
    this.provideNetworkInterceptorProvider = ScopeFormatter.create(this, 18);
    this.downloadHolderClientProvider = ScopeFormatter.create(this, 17);
    this.contentResolverProvider = ScopeFormatter.create(this, 20);
    this.baseBaseProvider = ScopeFormatter.create(this, 19);
    this.baseCloseableProvider = ScopeFormatter.create(this, 21);
    this.contentResolverSingletonLifecycleOwnerStatusProvider = ScopeFormatter.create(this, 22);
    this.cacheProvider = ScopeFormatter.create(this, 23);
    this.provideTaskLabelProvider = ScopeFormatter.create(this, 25);
    this.restartScreenTimeoutSecsProvider = ScopeFormatter.create(this, 27);
    this.customCollectionProvider = ScopeFormatter.create(this, 26);
    this.ipAddressResultProvider = ScopeFormatter.create(this, 29);
    this.navigatorViewProvider = ScopeFormatter.create(this, 28);
    this.provideNetworkObservableProvider = ScopeFormatter.create(this, 30);
    this.provideNetworkTaskProvider = ScopeFormatter.create(this, 32);
    this.cacheInterceptorProvider = ScopeFormatter.create(this, 33);
    this.autofitImageViewProvider = ScopeFormatter.create(this, 31);
    this.sharedPrefsHelperProvider = ScopeFormatter.create(this, 24);
    this.provideDatabaseProvider = ScopeFormatter.create(this, 34);
    this.contentRepositoryProvider = ScopeFormatter.create(this, 35);
    this.delegatesProvider = ScopeFormatter.create(this, 37);
    this.binding36Provider = ScopeFormatter.create(this, 36);
    this.binding38Provider = ScopeFormatter.create(this, 38);
    this.binding40Provider = ScopeFormatter.create(this, 40);
    this.binding39Provider = ScopeFormatter.create(this, 39);
    this.binding41Provider = ScopeFormatter.create(this, 41);
    this.binding42Provider = ScopeFormatter.create(this, 42);
    this.binding43Provider = ScopeFormatter.create(this, 43);
  }

  /**
   * Calls cacheProvider.get() on each invocation and returns a new container every time. The
   * binding at index 23 must yield a Context, or the cast throws ClassCastException.
   */
  public final ComponentContainer componentContainer() {
    return new ComponentContainer((Context) cacheProvider.get());
  }
}
