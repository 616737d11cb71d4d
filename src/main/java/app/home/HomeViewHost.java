package app.home;

import com.renvalor.debridxtreamiptv.data.model.FeaturedItem;

import app.session.XtreamSession;
import app.settings.SettingsRepo;
import repository.XtreamRepository;

/**
 * Gives home helpers the settings, repository and session, plus busy state, refresh, hero and
 * focus controls.
 */
public interface HomeViewHost {

    SettingsRepo getSettingsRepo();

    XtreamRepository getRepository();

    XtreamSession getSession();

    boolean isBusy();

    void refresh();

    void showHero(FeaturedItem item);

    void resetFocus();

    l1.y_2 getFragment();
}
