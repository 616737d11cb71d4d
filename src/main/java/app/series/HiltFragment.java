package app.series;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import checks.StateChecks;
import common.CoroutineUtils;
import contextwrap.ComponentManager;
import contextwrap.HiltContextWrapper;
import app.db.iptv.EpgDao;
import app.db.iptv.FavoriteDao;
import app.di.ApplicationComponent;
import app.di.FragmentComponent;
import fragment.BaseFragment;
import inject.GeneratedComponentProvider;
import main.GuideComponent;
import main.GuideFragment;
import memory.MemoryMonitor;
import repository.WatchedStateRepository;
import repository.XtreamRepository;
import app.settings2.CredentialsPrefs;
import setup.SetupComponentHolder;
import setup.SetupFragment;
import util.ClampUtil;
import app.movie.detail.VodBrowseFragment;
import vod.VodDetailComponent;

/**
 * Shared base for four fragments picked by variant: 0 series, 1 guide, 2 VOD browse, anything else
 * setup. The variant must match the concrete subclass because injection casts this to it.
 */
public abstract class HiltFragment extends BaseFragment implements GeneratedComponentProvider {

    public HiltContextWrapper componentContext;
    /**
     * Volatile so the unlocked null check in the component getters sees a fully built manager.
     */
    public volatile ComponentManager generatedComponentManager;
    public final int variant;
    public boolean disableGetContext;
    public final Object lock;
    public boolean injected;

    public HiltFragment(int variant) {
        super();
        this.variant = variant;
        this.disableGetContext = false;
        this.lock = new Object();
        this.injected = false;
    }

    /**
     * Double-checked locking: the manager is created once even when several threads ask at the
     * same time, and later calls skip the lock.
     */
    private final Object seriesComponent() {
        if (this.generatedComponentManager == null) {
            Object obj = this.lock;
            synchronized (obj) {
                if (this.generatedComponentManager == null) {
                    this.generatedComponentManager = new ComponentManager(this);
                }
            }
        }
        return this.generatedComponentManager.component();
    }

    private final Object guideComponent() {
        if (this.generatedComponentManager == null) {
            Object obj = this.lock;
            synchronized (obj) {
                if (this.generatedComponentManager == null) {
                    this.generatedComponentManager = new ComponentManager(this);
                }
            }
        }
        return this.generatedComponentManager.component();
    }

    private final Object vodComponent() {
        if (this.generatedComponentManager == null) {
            Object obj = this.lock;
            synchronized (obj) {
                if (this.generatedComponentManager == null) {
                    this.generatedComponentManager = new ComponentManager(this);
                }
            }
        }
        return this.generatedComponentManager.component();
    }

    @Override
    public final void onAttach(Activity activity) {
        switch (this.variant) {
            case 0: {
                // Sets superCalled itself instead of calling super.onAttach(activity), so the base
                // version of this overload never runs.
                this.superCalled = true;
                HiltContextWrapper componentContext = this.componentContext;
                // Throws when the fragment is attached again to a different activity; a first
                // attach or the same activity passes.
                StateChecks.check(componentContext == null || ComponentManager.findActivity(componentContext) == activity,
                        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                initSeriesContext();
                if (!this.injected) {
                    this.injected = true;
                    SeriesFragmentComponent component = (SeriesFragmentComponent) generatedComponent();
                    SeriesFragment fragment = (SeriesFragment) this;
                    // The component is only null-checked; no fields are injected for the series
                    // fragment.
                    component.getClass();
                }
                return;
            }
            case 1: {
                this.superCalled = true;
                HiltContextWrapper componentContext = this.componentContext;
                StateChecks.check(componentContext == null || ComponentManager.findActivity(componentContext) == activity,
                        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                initGuideContext();
                injectIfNeeded();
                return;
            }
            case 2: {
                this.superCalled = true;
                HiltContextWrapper componentContext = this.componentContext;
                StateChecks.check(componentContext == null || ComponentManager.findActivity(componentContext) == activity,
                        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                initVodContext();
                injectIfNeeded();
                return;
            }
            default: {
                this.superCalled = true;
                HiltContextWrapper componentContext = this.componentContext;
                StateChecks.check(componentContext == null || ComponentManager.findActivity(componentContext) == activity,
                        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                initSetupContext();
                injectIfNeeded();
                return;
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        switch (this.variant) {
            case 0:
                // Order is base attach, then the context wrapper, then one-time injection; the
                // wrapper step is a no-op after the first attach.
                super.onAttach(context);
                initSeriesContext();
                if (!this.injected) {
                    this.injected = true;
                    SeriesFragmentComponent component = (SeriesFragmentComponent) generatedComponent();
                    SeriesFragment fragment = (SeriesFragment) this;
                    component.getClass();
                }
                return;
            case 1:
                super.onAttach(context);
                initGuideContext();
                injectIfNeeded();
                return;
            case 2:
                super.onAttach(context);
                initVodContext();
                injectIfNeeded();
                return;
            default:
                super.onAttach(context);
                initSetupContext();
                injectIfNeeded();
                return;
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        switch (this.variant) {
            case 0: {
                LayoutInflater inflater = super.onGetLayoutInflater(bundle);
                // Inflated views get a context wrapper tied to this fragment instead of the plain
                // inflater's context.
                return inflater.cloneInContext(new HiltContextWrapper(inflater, this));
            }
            case 1: {
                LayoutInflater inflater = super.onGetLayoutInflater(bundle);
                return inflater.cloneInContext(new HiltContextWrapper(inflater, this));
            }
            case 2: {
                LayoutInflater inflater = super.onGetLayoutInflater(bundle);
                return inflater.cloneInContext(new HiltContextWrapper(inflater, this));
            }
            default: {
                LayoutInflater inflater = super.onGetLayoutInflater(bundle);
                return inflater.cloneInContext(new HiltContextWrapper(inflater, this));
            }
        }
    }

    @Override
    public final Object generatedComponent() {
        switch (this.variant) {
            case 0:
                return seriesComponent();
            case 1:
                return guideComponent();
            case 2:
                return vodComponent();
            default:
                // Same lazy double-checked creation as the private getters used by the other
                // variants.
                if (this.generatedComponentManager == null) {
                    Object obj = this.lock;
                    synchronized (obj) {
                        if (this.generatedComponentManager == null) {
                            this.generatedComponentManager = new ComponentManager(this);
                        }
                    }
                }
                return this.generatedComponentManager.component();
        }
    }

    @Override
    public final androidx.lifecycle.d1_2 getDefaultViewModelProviderFactory() {
        switch (this.variant) {
            case 0:
                // Every variant wraps the base factory the same way.
                return CoroutineUtils.wrapFactory(this, super.getDefaultViewModelProviderFactory());
            case 1:
                return CoroutineUtils.wrapFactory(this, super.getDefaultViewModelProviderFactory());
            case 2:
                return CoroutineUtils.wrapFactory(this, super.getDefaultViewModelProviderFactory());
            default:
                return CoroutineUtils.wrapFactory(this, super.getDefaultViewModelProviderFactory());
        }
    }

    public void initSetupContext() {
        // Runs once; later calls keep the first wrapper even if the base context changes.
        if (this.componentContext == null) {
            Context context = super.getContext();
            this.componentContext = new HiltContextWrapper(context, this);
            // The flag is read from the base context when the wrapper is created and is not
            // refreshed afterwards.
            this.disableGetContext = ClampUtil.isContextFixDisabled(super.getContext());
        }
    }

    public void initSeriesContext() {
        if (this.componentContext == null) {
            Context context = super.getContext();
            this.componentContext = new HiltContextWrapper(context, this);
            this.disableGetContext = ClampUtil.isContextFixDisabled(super.getContext());
        }
    }

    public void initVodContext() {
        if (this.componentContext == null) {
            Context context = super.getContext();
            this.componentContext = new HiltContextWrapper(context, this);
            this.disableGetContext = ClampUtil.isContextFixDisabled(super.getContext());
        }
    }

    public void initGuideContext() {
        if (this.componentContext == null) {
            Context context = super.getContext();
            this.componentContext = new HiltContextWrapper(context, this);
            this.disableGetContext = ClampUtil.isContextFixDisabled(super.getContext());
        }
    }

    /**
     * onAttach calls this only for variants 1 and up; the default branch assumes a SetupFragment,
     * so variant 0 would fail the cast here.
     */
    public void injectIfNeeded() {
        switch (this.variant) {
            case 1:
                if (!this.injected) {
                    // The flag is set before resolving, so a failure part-way through is not
                    // retried on the next attach.
                    this.injected = true;
                    GuideComponent component = (GuideComponent) generatedComponent();
                    GuideFragment fragment = (GuideFragment) this;
                    ApplicationComponent app = ((FragmentComponent) component).singletonComponent;
                    fragment.repository = (XtreamRepository) app.xtreamRepositoryProvider.get();
                    fragment.credentialsPrefs = (CredentialsPrefs) app.credentialsPrefsProvider.get();
                }
                return;
            case 2:
                if (!this.injected) {
                    this.injected = true;
                    VodDetailComponent component = (VodDetailComponent) generatedComponent();
                    VodBrowseFragment fragment = (VodBrowseFragment) this;
                    ApplicationComponent app = ((FragmentComponent) component).singletonComponent;
                    fragment.repository = (XtreamRepository) app.xtreamRepositoryProvider.get();
                    MemoryMonitor memoryMonitor = (MemoryMonitor) app.memoryMonitorProvider.get();
                    fragment.credentialsPrefs = (CredentialsPrefs) app.credentialsPrefsProvider.get();
                    fragment.watchedStateRepository = (WatchedStateRepository) app.watchedStateRepositoryProvider.get();
                }
                return;
            default:
                if (!this.injected) {
                    this.injected = true;
                    SetupComponentHolder component = (SetupComponentHolder) generatedComponent();
                    SetupFragment fragment = (SetupFragment) this;
                    ApplicationComponent app = ((FragmentComponent) component).singletonComponent;
                    fragment.epgDao = (EpgDao) app.epgDaoProvider.get();
                    fragment.favoriteDao = (FavoriteDao) app.favoriteDaoProvider.get();
                }
                return;
        }
    }

    @Override
    public final Context getContext() {
        switch (this.variant) {
            case 0: {
                HiltContextWrapper wrapper;
                // Returns null when there is no base context unless disableGetContext is set; then
                // the wrapper is built from whatever the base returns, possibly null.
                if (super.getContext() == null && !this.disableGetContext) {
                    wrapper = null;
                } else {
                    initSeriesContext();
                    wrapper = this.componentContext;
                }
                return wrapper;
            }
            case 1: {
                HiltContextWrapper wrapper;
                if (super.getContext() == null && !this.disableGetContext) {
                    wrapper = null;
                } else {
                    initGuideContext();
                    wrapper = this.componentContext;
                }
                return wrapper;
            }
            case 2: {
                HiltContextWrapper wrapper;
                if (super.getContext() == null && !this.disableGetContext) {
                    wrapper = null;
                } else {
                    initVodContext();
                    wrapper = this.componentContext;
                }
                return wrapper;
            }
            default: {
                HiltContextWrapper wrapper;
                if (super.getContext() == null && !this.disableGetContext) {
                    wrapper = null;
                } else {
                    initSetupContext();
                    wrapper = this.componentContext;
                }
                return wrapper;
            }
        }
    }
}
