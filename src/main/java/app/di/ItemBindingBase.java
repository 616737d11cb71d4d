/*
 * View-model component. The constructor makes sixteen SecondaryProviderFactory instances, each
 * given the application component, this component and an id from 0 to 15, and getHiltViewModelMap
 * hands them out keyed by view-model class name. Go by id, not field name, to find which view
 * model a factory serves: id 5, in setGetStreamsReadyProvider, is keyed to app.home.HomeViewModel.
 * The factories are not wrapped in DoubleCheck here. The component also holds the SavedStateHandle
 * it was created with, in a public field.
 */
package app.di;

import androidx.lifecycle.SavedStateHandle;
import com.google.common.collect.ImmutableMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.internal.LazyClassKeyMap;
import java.util.Map;
import javax.inject.Provider;

public final class ItemBindingBase implements HiltViewModelFactory.ViewModelFactoriesEntryPoint, dagger.hilt.android.components.ViewModelComponent, dagger.hilt.internal.GeneratedComponent {
  public final SavedStateHandle savedStateHandle;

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
      ServiceComponent serviceComponent, SavedStateHandle savedStateHandle) {
    this.savedStateHandle = savedStateHandle;
    // The id passed here is the only link between a field and the view model its factory builds;
    // keep it in step with the key each field gets in getHiltViewModelMap.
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

  /** The view-model factories by class name, in the order of their ids (0 to 15). */
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Map<Class<?>, Provider<androidx.lifecycle.ViewModel>> getHiltViewModelMap() {
    // Sixteen is a sizing hint matching the sixteen puts; Guava's build throws
    // IllegalArgumentException when a key is added twice, so a duplicated class name would make
    // every call of this method fail.
    ImmutableMap.Builder<String, Provider> builder = ImmutableMap.builderWithExpectedSize(16);
    // The same sixteen names, in the same order, form ViewModelComponent's key set; when adding a
    // view model, put its name in both places.
    builder.put("vodlist.VodListViewModel", getFetchCountryFolderPrimaryResultProvider);
    builder.put("mg.DiscoveryViewModel", getStreamsLastResultProvider);
    builder.put("app.content.DebridCatalogViewModel", getFetchFolderMoviesPageProvider);
    builder.put("overview.OverviewViewModel", getCachedChannelsListProvider);
    builder.put("library.LibraryViewModel", setFetchCountryFolderPrimaryResultProvider);
    builder.put("app.home.HomeViewModel", setGetStreamsReadyProvider);
    builder.put("app.guide.StreamLoader", setFetchFolderMoviesResultProvider);
    builder.put("channels.ChannelsViewModel", setCachedChannelsListProvider);
    builder.put("settings.SettingsViewModel", setFetchFolderSeriesResultProvider);
    builder.put("app.player.PlayerViewModel", getFetchFolderSeriesPageProvider);
    builder.put("app.dispatch.SearchViewModel", setFetchMovieDetailsResultProvider);
    builder.put("app.series3.EpisodeViewModel", getFetchMovieResultProvider);
    builder.put("app.series.SeriesViewModel", setFetchTmdbMovieCastResultProvider);
    builder.put("seriesui.SeriesDetailViewModel", getTmdbMovieCastProvider);
    builder.put("app.settings.MainViewModel", binding14Provider);
    builder.put("moviedetail.MovieDetailViewModel", binding15Provider);
    // LazyClassKeyMap matches Class lookups by class name, so none of these classes is loaded to
    // build the map; the raw cast turns the raw Provider values into the declared Provider of
    // ViewModel.
    return (Map) LazyClassKeyMap.of(builder.build());
  }

  @Override
  public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
    // Empty, so no view model in this component is created through an assisted factory.
    return ImmutableMap.of();
  }
}
