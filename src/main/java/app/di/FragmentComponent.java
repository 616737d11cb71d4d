package app.di;

import app.flow2.FlowListener;

import app.series.SeriesStateListener;

import app.settings.AppListener;

import app.player.PlayerListener;
import app.player.StreamHolder;
import app.player.SourceHolder;

import app.setup.SetupListener;

import app.phone.browse.BrowseListener;

import app.phone.detail.DetailListener;
import app.phone.detail.DetailHolder;

import app.home.HomeListener;
import app.home.HomeState;

import app.live.LiveListener;

import app.guide2.GuideListener;

import app.series3.SeriesListener;

/**
 * Holds only the two parent references and no state of its own. Any number of fragment components
 * can share one ApplicationComponent and one ViewModelComponent.
 */
public final class FragmentComponent implements SeriesListener, FlowListener, StreamHolder, PlayerListener, SourceHolder, app.setup.SetupInjector, SetupListener, BrowseListener, app.ui2.ScreenInjector, DetailHolder, DetailListener, HomeState, HomeListener, LiveListener,
    app.guide.SeriesInjector, app.guide2.GuideInjector, GuideListener, app.dispatch.VideoInjector, SeriesStateListener, app.settings.AppInjector, AppListener, app.movie.detail.DetailInjector, th.FragmentEntryPoint, wh.ComponentMarker {
  public final ApplicationComponent singletonComponent;

  public final ViewModelComponent viewModelComponent;

  /**
   * Both parents are stored as given, without null checks, and are never reassigned afterwards.
   */
  public FragmentComponent(ApplicationComponent singletonComponent,
      ViewModelComponent viewModelComponent) {
    this.singletonComponent = singletonComponent;
    this.viewModelComponent = viewModelComponent;
  }
}
