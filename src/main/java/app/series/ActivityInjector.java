/*
 * Fills an activity's dependency fields once its context becomes available, choosing the activity
 * class by the id given at construction. Each branch casts the target to one activity class and
 * checks that activity's injected flag, so a second callback does nothing. It then reads the
 * activity-level component from generatedComponent() and copies objects from the application
 * component's providers into the activity's fields. Ids 0 to 3 are series detail, player, main and
 * movie detail, and every other id is the debrid see-all screen. The id and the target's real
 * class must agree, or the cast throws ClassCastException.
 */
package app.series;

import android.content.Context;

import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity;
import com.renvalor.debridxtreamiptv.ui.MainActivity;
import com.renvalor.debridxtreamiptv.ui.debrid.seeall.DebridSeeAllActivity;
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity;
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity;

import app.db.iptv.FavoriteDao;
import app.di.ViewModelComponent;
import app.di.ApplicationComponent;
import app.series2.SeriesEpisodeRepository;
import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import memory.MemoryMonitor;
import app.network.HttpClientHolder;
import repository.WatchedStateRepository;
import repository.XtreamRepository;
import app.tmdb.TMDBClient;
import app.settings2.CredentialsPrefs;
import app.settings2.IptvSettings;
import app.sources.DebridPlaybackRepository;
import app.sources.PlaybackResolver;
import app.sources.UnifiedSourceProvider;

/**
 * As an OnContextAvailableListener, this runs its switch when the activity's context is attached;
 * the context argument itself is never read.
 */
public final class ActivityInjector implements OnContextAvailableListener {
    /**
     * Chooses the branch in onContextAvailable: 0 to 3 name specific activities, and anything else
     * falls to the default branch.
     */
    public final int injectorId;
    public final ComponentActivity target;

    public ActivityInjector(final ComponentActivity target, final int injectorId) {
        this.injectorId = injectorId;
        this.target = target;
    }

    @Override
    public final void onContextAvailable(final Context context) {
        switch (this.injectorId) {
            case 0: {
                final SeriesDetailActivity seriesDetailActivity = (SeriesDetailActivity) this.target;
                // The injected flag makes injection one-shot, so a repeated callback for the same
                // activity leaves fields that are already set untouched.
                if (!seriesDetailActivity.injected) {
                    seriesDetailActivity.injected = true;
                    final ViewModelComponent activityComponent = (ViewModelComponent) seriesDetailActivity.generatedComponent();
                    // The activity component is used only to reach the application component,
                    // whose providers supply the fields below.
                    final ApplicationComponent appComponent = activityComponent.appComponent;
                    seriesDetailActivity.repository = (XtreamRepository) appComponent.xtreamRepositoryProvider.get();
                    seriesDetailActivity.credentialsPrefs = (CredentialsPrefs) appComponent.credentialsPrefsProvider.get();
                    // A new TMDB client is built per activity, unlike the other fields, which are
                    // read from the application component's providers.
                    seriesDetailActivity.tmdbRemoteDataSource = (TMDBClient) activityComponent.appComponent.appConfig();
                    // The three source objects come from separate providers: the hub for debrid
                    // sources, the router for addon sources and the unified provider.
                    seriesDetailActivity.debridSources = (DebridPlaybackRepository) appComponent.sourceHubProvider.get();
                    seriesDetailActivity.addonSources = (PlaybackResolver) appComponent.sourceRouterProvider.get();
                    seriesDetailActivity.unifiedSources = (UnifiedSourceProvider) appComponent.unifiedSourcesProvider.get();
                    seriesDetailActivity.episodeRepository = (SeriesEpisodeRepository) appComponent.seriesEpisodeRepositoryProvider.get();
                    seriesDetailActivity.watchedStateRepository = (WatchedStateRepository) appComponent.watchedStateRepositoryProvider.get();
                }
                return;
            }
            case 1: {
                final PlayerActivity playerActivity = (PlayerActivity) this.target;
                if (!playerActivity.injected) {
                    // The player branch only sets the flag and calls getClass on the component,
                    // which throws NullPointerException if generatedComponent returned null; no
                    // fields are assigned.
                    playerActivity.injected = true;
                    ((ViewModelComponent) playerActivity.generatedComponent()).getClass();
                }
                return;
            }
            case 2: {
                final MainActivity mainActivity = (MainActivity) this.target;
                if (!mainActivity.injected) {
                    mainActivity.injected = true;
                    // The main activity needs only the repository, the HTTP client holder and the
                    // IPTV settings, all taken from application providers.
                    final ApplicationComponent appComponent = ((ViewModelComponent) mainActivity.generatedComponent()).appComponent;
                    mainActivity.repository = (XtreamRepository) appComponent.xtreamRepositoryProvider.get();
                    mainActivity.httpClientHolder = (HttpClientHolder) appComponent.networkServiceProvider.get();
                    mainActivity.iptvSettings = (IptvSettings) appComponent.iptvSettingsProvider.get();
                }
                return;
            }
            case 3: {
                final MovieDetailActivity movieDetailActivity = (MovieDetailActivity) this.target;
                if (!movieDetailActivity.injected) {
                    movieDetailActivity.injected = true;
                    final ViewModelComponent activityComponent = (ViewModelComponent) movieDetailActivity.generatedComponent();
                    final ApplicationComponent appComponent = activityComponent.appComponent;
                    movieDetailActivity.debridSources = (DebridPlaybackRepository) appComponent.sourceHubProvider.get();
                    // As in the series branch, the TMDB client comes from appConfig() on the
                    // application component, not from a provider.
                    movieDetailActivity.tmdbClient = (TMDBClient) activityComponent.appComponent.appConfig();
                    movieDetailActivity.addonSources = (PlaybackResolver) appComponent.sourceRouterProvider.get();
                    movieDetailActivity.unifiedSources = (UnifiedSourceProvider) appComponent.unifiedSourcesProvider.get();
                    movieDetailActivity.repository = (XtreamRepository) appComponent.xtreamRepositoryProvider.get();
                    final MemoryMonitor memoryMonitor = (MemoryMonitor) appComponent.memoryMonitorProvider.get();
                    movieDetailActivity.credentialsPrefs = (CredentialsPrefs) appComponent.credentialsPrefsProvider.get();
                    movieDetailActivity.favoriteDao = (FavoriteDao) appComponent.favoriteDaoProvider.get();
                }
                return;
            }
            default: {
                // Every id other than 0 to 3 lands here, so an unexpected id is treated as the
                // see-all activity.
                final DebridSeeAllActivity debridSeeAllActivity = (DebridSeeAllActivity) this.target;
                // Like the player branch, this branch only marks the activity injected and
                // dereferences its component.
                if (!debridSeeAllActivity.injected) {
                    debridSeeAllActivity.injected = true;
                    ((ViewModelComponent) debridSeeAllActivity.generatedComponent()).getClass();
                }
                return;
            }
        }
    }
}
