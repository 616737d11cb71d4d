/*
 * Contract for a home screen host. It exposes the settings, repository and episode DAO it uses,
 * reports whether it is busy, and takes refresh, hero and focus-reset requests.
 */
package app.home;

import com.renvalor.debridxtreamiptv.data.model.FeaturedItem;

import androidx.fragment.app.Fragment;

import app.data.query.EpisodeDao;
import app.settings2.CredentialsPrefs;
import repository.XtreamRepository;

public interface HomeViewHost {

    CredentialsPrefs getSettingsRepo();

    XtreamRepository getRepository();

    EpisodeDao getSession();

    boolean isBusy();

    void refresh();

    void showHero(FeaturedItem item);

    void resetFocus();

    Fragment getFragment();
}
