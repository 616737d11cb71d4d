package app.series;

import android.content.Context;

import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity;
import com.renvalor.debridxtreamiptv.ui.MainActivity;
import com.renvalor.debridxtreamiptv.ui.debrid.seeall.DebridSeeAllActivity;
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity;
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity;

import container.ComponentContainer;
import app.db.iptv.FavoriteDao;
import debrid.DebridSeeAllComponent;
import di.ActivityComponent;
import app.di.ApplicationComponent;
import app.series2.SeriesEpisodeRepository;
import hooks.Injector;
import host.ActivityHost;
import host.ActivityTransaction;
import main.MainActivityComponent;
import memory.MemoryMonitor;
import app.network.HttpClientHolder;
import app.player.StreamEventListener;
import repository.WatchedStateRepository;
import repository.XtreamRepository;
import services.ServiceProvider;
import app.settings2.CredentialsPrefs;
import app.settings2.IptvSettings;
import sources.AddonSourceProvider;
import sources.DebridSourceProvider;
import app.sources.UnifiedSourceProvider;
import state.ScreenRef;
import vod.MovieDetailComponent;

/**
 * Runs field injection for one activity type chosen by injectorId; the id must match the target's
 * concrete class or the cast throws ClassCastException.
 */
public final class ActivityInjector implements Injector {
    public final int injectorId;
    public final ActivityHost target;

    public ActivityInjector(final ActivityHost target, final int injectorId) {
        this.injectorId = injectorId;
        this.target = target;
    }

    @Override
    public final void inject(final Context context) {
        switch (this.injectorId) {
            case 0: {
                final SeriesDetailActivity seriesDetailActivity = (SeriesDetailActivity) this.target;
                // The injected flag makes repeat calls a no-op, so each provider is fetched once
                // per activity instance.
                if (!seriesDetailActivity.injected) {
                    seriesDetailActivity.injected = true;
                    final ActivityComponent activityComponent = (ActivityComponent) (SeriesDetailComponent) seriesDetailActivity.generatedComponent();
                    final ApplicationComponent appComponent = activityComponent.app;
                    seriesDetailActivity.repository = (XtreamRepository) appComponent.xtreamRepositoryProvider.get();
                    seriesDetailActivity.credentialsPrefs = (CredentialsPrefs) appComponent.credentialsPrefsProvider.get();
                    // A new container is built per activity, unlike the other fields, which are
                    // read from the application component.
                    seriesDetailActivity.componentContainer = new ComponentContainer((ServiceProvider) activityComponent.app.services.get());
                    seriesDetailActivity.debridSources = (DebridSourceProvider) appComponent.debridSources.get();
                    seriesDetailActivity.addonSources = (AddonSourceProvider) appComponent.addonSources.get();
                    seriesDetailActivity.unifiedSources = (UnifiedSourceProvider) appComponent.unifiedSourcesProvider.get();
                    seriesDetailActivity.episodeRepository = (SeriesEpisodeRepository) appComponent.seriesEpisodeRepositoryProvider.get();
                    seriesDetailActivity.watchedStateRepository = (WatchedStateRepository) appComponent.watchedStateRepositoryProvider.get();
                }
                return;
            }
            case 1: {
                final PlayerActivity playerActivity = (PlayerActivity) this.target;
                if (!playerActivity.injected) {
                    // The component is only null-checked here; no fields are assigned for this
                    // activity.
                    playerActivity.injected = true;
                    ((StreamEventListener) playerActivity.generatedComponent()).getClass();
                }
                return;
            }
            case 2: {
                // Only the repository, HTTP client holder and IPTV settings are set for this
                // activity.
                final MainActivity mainActivity = (MainActivity) this.target;
                if (!mainActivity.injected) {
                    mainActivity.injected = true;
                    final ApplicationComponent appComponent = ((ActivityComponent) (MainActivityComponent) mainActivity.generatedComponent()).app;
                    mainActivity.repository = (XtreamRepository) appComponent.xtreamRepositoryProvider.get();
                    mainActivity.httpClientHolder = (HttpClientHolder) appComponent.httpClient.get();
                    mainActivity.iptvSettings = (IptvSettings) appComponent.iptvSettingsProvider.get();
                }
                return;
            }
            case 3: {
                final MovieDetailActivity movieDetailActivity = (MovieDetailActivity) this.target;
                if (!movieDetailActivity.injected) {
                    movieDetailActivity.injected = true;
                    final ActivityComponent activityComponent = (ActivityComponent) (MovieDetailComponent) movieDetailActivity.generatedComponent();
                    final ApplicationComponent appComponent = activityComponent.app;
                    movieDetailActivity.debridSources = (DebridSourceProvider) appComponent.debridSources.get();
                    movieDetailActivity.componentContainer = new ComponentContainer((ServiceProvider) activityComponent.app.services.get());
                    movieDetailActivity.addonSources = (AddonSourceProvider) appComponent.addonSources.get();
                    movieDetailActivity.unifiedSources = (UnifiedSourceProvider) appComponent.unifiedSourcesProvider.get();
                    movieDetailActivity.repository = (XtreamRepository) appComponent.xtreamRepositoryProvider.get();
                    final MemoryMonitor memoryMonitor = (MemoryMonitor) appComponent.memoryMonitorProvider.get();
                    movieDetailActivity.credentialsPrefs = (CredentialsPrefs) appComponent.credentialsPrefsProvider.get();
                    movieDetailActivity.favoriteDao = (FavoriteDao) appComponent.favoriteDaoProvider.get();
                }
                return;
            }
            case 4: {
                // Unlike the other ids, this case has no injected guard and runs on every call;
                // the saved-state entry is consumed between prepare and finish.
                final ActivityHost target = this.target;
                final ActivityTransaction transaction = target.transaction();
                transaction.prepare();
                ((ScreenRef) target.savedState.registry).consume("androidx:appcompat");
                transaction.finish();
                return;
            }
            default: {
                // Every id other than 0 to 4 lands here, so an unexpected id is treated as the
                // see-all activity.
                final DebridSeeAllActivity debridSeeAllActivity = (DebridSeeAllActivity) this.target;
                if (!debridSeeAllActivity.injected) {
                    // Like case 1, this only null-checks the component and assigns nothing.
                    debridSeeAllActivity.injected = true;
                    ((DebridSeeAllComponent) debridSeeAllActivity.generatedComponent()).getClass();
                }
                return;
            }
        }
    }
}
