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
   * keys all map to TRUE, and the key set is what gets passed on.
   */
  public final ApiSource buildViewModelFactory() {
    // The expected size of 16 matches the sixteen put calls below, so change them together when
    // adding or removing a key.
    CollectPreconditions.checkNonnegative(16, "expectedSize");
    MapBuilder builder = new MapBuilder(16, 3);
    Boolean enabled = Boolean.TRUE;
    builder.put("lg.d", enabled);
    builder.put("mg.j", enabled);
    builder.put("kg.q", enabled);
    builder.put("qg.b", enabled);
    builder.put("rg.d", enabled);
    builder.put("sg.z0", enabled);
    builder.put("vg.j0", enabled);
    builder.put("ug.s1", enabled);
    builder.put("bg.w", enabled);
    builder.put("dg.x5", enabled);
    builder.put("ah.b0", enabled);
    builder.put("yf.b0", enabled);
    builder.put("bh.c1", enabled);
    builder.put("bh.j3", enabled);
    builder.put("ch.y0", enabled);
    builder.put("gh.z1", enabled);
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
