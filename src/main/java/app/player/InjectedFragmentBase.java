/*
 * Connects PlayerFragment to Hilt through PlayerFragmentInjector. It builds one context wrapper
 * and injects the PlayerHost fields on the first attach. Both onAttach overloads run
 * initHiltContext before injectIfNeeded. getContext and onGetLayoutInflater expose component-aware
 * wrappers. The cast to PlayerFragment in injectIfNeeded means any other subclass throws
 * ClassCastException.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import app.di.ApplicationComponent;
import app.di.FragmentComponent;
import app.settings2.IptvSettings;
import app.utils.AppPrefs;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import repository.WatchedStateRepository;
import repository.XtreamRepository;

public abstract class InjectedFragmentBase extends PlayerHost {
  public ContextWrapper hiltContext;
  public boolean hasContext = false;
  public boolean injected = false;

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = this.hiltContext;
    // z stays true unless a wrapper already exists and belongs to a different activity; checkState
    // then throws on false.
    boolean z = true;
    if (contextWrapper != null && FragmentComponentManager.findActivity(contextWrapper) != activity) {
      z = false;
    }
    Preconditions.checkState(
        z,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    initHiltContext();
    injectIfNeeded();
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    initHiltContext();
    injectIfNeeded();
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
    LayoutInflater inflater = super.onGetLayoutInflater(bundle);
    // Inflated views get a wrapper around the inflater, so they see the fragment component rather
    // than the bare activity.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final void injectIfNeeded() {
    // injected flips first, so repeated onAttach calls leave the fields as set by the first call.
    if (!this.injected) {
      this.injected = true;
      PlayerFragmentInjector injector = (PlayerFragmentInjector) generatedComponent();
      PlayerHost playerHost = (PlayerFragment) this;
      ApplicationComponent component = ((FragmentComponent) injector).singletonComponent;
      // Both OkHttpClients, the settings and both repositories come from singletonComponent
      // providers; appPrefs is the AppPrefs singleton.
      playerHost.primaryDispatcher = (okhttp3.OkHttpClient) component.apiHttpClientProvider.get();
      playerHost.secondaryDispatcher = (okhttp3.OkHttpClient) component.okHttpClientProvider.get();
      playerHost.iptvSettings = (IptvSettings) component.iptvSettingsProvider.get();
      playerHost.xtreamRepository = (XtreamRepository) component.xtreamRepositoryProvider.get();
      playerHost.watchedStateRepository =
          (WatchedStateRepository) component.watchedStateRepositoryProvider.get();
      playerHost.appPrefs = AppPrefs.INSTANCE;
    }
  }

  public final void initHiltContext() {
    // Created once and then reused; hasContext keeps the FragmentGetContextFix result read at that
    // time.
    if (this.hiltContext == null) {
      Context w = super.getContext();
      this.hiltContext = FragmentComponentManager.createContextWrapper(w, this);
      this.hasContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final Context getContext() {
    // null comes back only when there is no base context and hasContext is false; in every other
    // case the wrapper is created if needed and returned.
    if (super.getContext() == null && !this.hasContext) {
      return null;
    }
    initHiltContext();
    return this.hiltContext;
  }
}
