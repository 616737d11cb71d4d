package app.di;

import app.series.VodUiEvent;

import app.settings.MapBuilder;

import da.CollectPreconditions;
import da.ImmutableMap;

import app.player.StreamEventListener;

import app.setup.PosterRequest;

import app.movie.detail.DetailCallbacks;

import nh.DeviceIdProvider;

import app.home.ApiSource;

public final class ViewModelComponent implements StreamEventListener, PosterRequest, mg.MovieEntryPoint, VodUiEvent, DetailCallbacks, th.ScreenEntryPoint, uh.ScreenComponentRoot, wh.ComponentMarker {
  public final ViewModelComponent self = this;

  public final ApplicationComponent appComponent;

  public final ServiceComponent serviceComponent;

  public ViewModelComponent(ApplicationComponent appComponent,
      ServiceComponent serviceComponent) {
    this.appComponent = appComponent;
    this.serviceComponent = serviceComponent;
  }

  /**
   * Builds a new factory on every call; nothing is cached in this component. The sixteen string
   * keys all map to TRUE, and the key set is what gets passed on. The keys are the view-model class
   * names, in the order of the SecondaryProviderFactory ids that build them (0 to 15).
   */
  public final ApiSource buildViewModelFactory() {
    // The expected size of 16 matches the sixteen put calls below, so change them together when
    // adding or removing a key.
    CollectPreconditions.checkNonnegative(16, "expectedSize");
    MapBuilder builder = new MapBuilder(16, 3);
    Boolean enabled = Boolean.TRUE;
    builder.put("vodlist.VodListViewModel", enabled);
    builder.put("mg.DiscoveryViewModel", enabled);
    builder.put("app.content.DebridCatalogViewModel", enabled);
    builder.put("overview.OverviewViewModel", enabled);
    builder.put("library.LibraryViewModel", enabled);
    builder.put("app.home.HomeViewModel", enabled);
    builder.put("app.guide.StreamLoader", enabled);
    builder.put("channels.ChannelsViewModel", enabled);
    builder.put("settings.SettingsViewModel", enabled);
    builder.put("app.player.PlayerViewModel", enabled);
    builder.put("app.dispatch.SearchViewModel", enabled);
    builder.put("app.series3.EpisodeViewModel", enabled);
    builder.put("app.series.SeriesViewModel", enabled);
    builder.put("seriesui.SeriesDetailViewModel", enabled);
    builder.put("app.settings.MainViewModel", enabled);
    builder.put("moviedetail.MovieDetailViewModel", enabled);
    ImmutableMap map = builder.build();
    xh.MapHolder keys = new xh.MapHolder(map);
    ServiceComponent serviceComponent = this.serviceComponent;
    ApplicationComponent appComponent = this.appComponent;
    // Both parent components are handed over, so objects built later can reach application-level
    // and service-level bindings.
    DeviceIdProvider componentBuilder = new DeviceIdProvider(28, appComponent, serviceComponent);
    return new ApiSource(6, keys, componentBuilder);
  }
}
