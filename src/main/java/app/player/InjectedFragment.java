package app.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import app.di.ApplicationComponent;
import app.di.FragmentComponent;
import app.settings2.IptvSettings;
import app.utils.AppPrefs;
import repository.WatchedStateRepository;
import repository.XtreamRepository;

/**
 * Fragment base that wraps its context and fills PlayerScreen's dependencies once, whichever
 * attach path runs first.
 */
public abstract class InjectedFragment extends PlayerHost {
  public uh.h_2 hiltContext;
  public boolean hasContext = false;
  public boolean injected = false;

  @Override
  public final void L(Activity activity) {
    super.L(activity);
    uh.h_2 contextWrapper = this.hiltContext;
    // A repeated attach must bring the same activity as the one already wrapped, or this check
    // fails.
    nm.d_2.h(
        contextWrapper == null || uh.f_2.c(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    initHiltContext();
    injectIfNeeded();
  }

  @Override
  public final void M(Context context) {
    super.M(context);
    initHiltContext();
    injectIfNeeded();
  }

  @Override
  public final LayoutInflater S(Bundle bundle) {
    LayoutInflater inflater = super.S(bundle);
    // The inflater is cloned onto a wrapper tied to this fragment.
    return inflater.cloneInContext(new uh.h_2(inflater, this));
  }

  @Override
  public final void injectIfNeeded() {
    // injected is set before the fields are filled, so a reentrant call does nothing. The cast
    // requires this object to be a PlayerScreen.
    if (!this.injected) {
      this.injected = true;
      PlayerScreenInjector injector = (PlayerScreenInjector) b();
      PlayerHost playerHost = (PlayerScreen) this;
      ApplicationComponent component = ((FragmentComponent) injector).singletonComponent;
      playerHost.primaryDispatcher = (em.c0_2) component.primaryDispatcherProvider.get();
      playerHost.secondaryDispatcher = (em.c0_2) component.secondaryDispatcherProvider.get();
      playerHost.iptvSettings = (IptvSettings) component.iptvSettingsProvider.get();
      playerHost.xtreamRepository = (XtreamRepository) component.xtreamRepositoryProvider.get();
      playerHost.watchedStateRepository =
          (WatchedStateRepository) component.watchedStateRepositoryProvider.get();
      playerHost.appPrefs = (AppPrefs) component.appPrefsProvider.get();
    }
  }

  public final void initHiltContext() {
    // The wrapper is built once. hasContext records the check on the first base context and is not
    // updated later.
    if (this.hiltContext == null) {
      Context w = super.w();
      this.hiltContext = new uh.h_2(w, this);
      this.hasContext = hj.g0_2.K(super.w());
    }
  }

  @Override
  public final Context w() {
    // Returns null only while no base context exists and none was seen at creation; otherwise it
    // always returns the wrapper.
    if (super.w() == null && !this.hasContext) {
      return null;
    }
    initHiltContext();
    return this.hiltContext;
  }
}
