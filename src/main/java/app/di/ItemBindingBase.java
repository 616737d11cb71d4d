package app.di;

import androidx.lifecycle.r0_2;

/**
 * Holds a saved-state handle and sixteen factories, one per field, using indices 0 through 15.
 */
public final class ItemBindingBase implements th.ViewModelEntryPoint, wh.ComponentMarker {
  public final r0_2 savedStateHandle;

  public final SecondaryProviderFactory getFetchCountryFolderPrimaryResultProvider;

  public final SecondaryProviderFactory getStreamsLastResultProvider;

  public final SecondaryProviderFactory getFetchFolderMoviesPageProvider;

  public final SecondaryProviderFactory getCachedChannelsListProvider;

  public final SecondaryProviderFactory setFetchCountryFolderPrimaryResultProvider;

  public final SecondaryProviderFactory setGetStreamsReadyProvider;

  public final SecondaryProviderFactory setFetchFolderMoviesResultProvider;

  public final SecondaryProviderFactory setCachedChannelsListProvider;

  public final SecondaryProviderFactory setFetchFolderSeriesResultProvider;

  public final SecondaryProviderFactory getFetchFolderSeriesPageProvider;

  public final SecondaryProviderFactory setFetchMovieDetailsResultProvider;

  public final SecondaryProviderFactory getFetchMovieResultProvider;

  public final SecondaryProviderFactory setFetchTmdbMovieCastResultProvider;

  public final SecondaryProviderFactory getTmdbMovieCastProvider;

  public final SecondaryProviderFactory binding14Provider;

  public final SecondaryProviderFactory binding15Provider;

  public ItemBindingBase(ApplicationComponent applicationComponent,
      ServiceComponent serviceComponent, r0_2 savedStateHandle) {
    // This is assigned before any factory receives this, so savedStateHandle is already set when
    // the first factory is built.
    this.savedStateHandle = savedStateHandle;
    // Each factory receives this while the constructor is still running. Factory fields assigned
    // later are still null at this point, so a factory must not read them during its own
    // construction. The index alone decides what each factory produces.
    this.getFetchCountryFolderPrimaryResultProvider = new SecondaryProviderFactory(applicationComponent, this, 0);
    this.getStreamsLastResultProvider = new SecondaryProviderFactory(applicationComponent, this, 1);
    this.getFetchFolderMoviesPageProvider = new SecondaryProviderFactory(applicationComponent, this, 2);
    this.getCachedChannelsListProvider = new SecondaryProviderFactory(applicationComponent, this, 3);
    this.setFetchCountryFolderPrimaryResultProvider = new SecondaryProviderFactory(applicationComponent, this, 4);
    this.setGetStreamsReadyProvider = new SecondaryProviderFactory(applicationComponent, this, 5);
    this.setFetchFolderMoviesResultProvider = new SecondaryProviderFactory(applicationComponent, this, 6);
    this.setCachedChannelsListProvider = new SecondaryProviderFactory(applicationComponent, this, 7);
    this.setFetchFolderSeriesResultProvider = new SecondaryProviderFactory(applicationComponent, this, 8);
    this.getFetchFolderSeriesPageProvider = new SecondaryProviderFactory(applicationComponent, this, 9);
    this.setFetchMovieDetailsResultProvider = new SecondaryProviderFactory(applicationComponent, this, 10);
    this.getFetchMovieResultProvider = new SecondaryProviderFactory(applicationComponent, this, 11);
    this.setFetchTmdbMovieCastResultProvider = new SecondaryProviderFactory(applicationComponent, this, 12);
    this.getTmdbMovieCastProvider = new SecondaryProviderFactory(applicationComponent, this, 13);
    this.binding14Provider = new SecondaryProviderFactory(applicationComponent, this, 14);
    this.binding15Provider = new SecondaryProviderFactory(applicationComponent, this, 15);
  }

}
