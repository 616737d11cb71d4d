/*
 * Base fragment that wires Hilt dependency injection for four fragment kinds, chosen by the
 * variant number a subclass passes in. On attach it wraps the host context in a component-aware
 * ContextWrapper and checks that the fragment is not being re-attached to a different activity. It
 * then builds the fragment component lazily and copies providers from the application component
 * into the subclass's fields, once per instance. getContext and onGetLayoutInflater hand out the
 * wrapped context, and getDefaultViewModelProviderFactory routes view models through Hilt's
 * factory. Variant 0 is the series fragment, 1 the live TV guide, 2 VOD browse, and any other
 * value the guide fragment; a subclass must pass the variant that matches its class, or the casts
 * fail.
 */
package app.series;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import android.content.ContextWrapper;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import app.db.iptv.EpgDao;
import app.db.iptv.FavoriteDao;
import app.di.ApplicationComponent;
import app.di.FragmentComponent;
import app.guide.LiveTvGuideFragment;
import app.guide2.GuideFragment;
import memory.MemoryMonitor;
import okhttp3.OkHttpClient;
import repository.WatchedStateRepository;
import repository.XtreamRepository;
import app.settings2.CredentialsPrefs;
import app.movie.detail.VodBrowseFragment;

public abstract class HiltFragment extends Fragment implements GeneratedComponentManager<Object> {

    /**
     * Created once by the init*Context methods from the fragment's real context. Later attaches
     * reuse it, and onAttach(Activity) compares its activity with the new one.
     */
    public ContextWrapper componentContext;
    /**
     * Built lazily under lock; volatile makes a manager set by one thread visible to others before
     * they take the lock.
     */
    public volatile FragmentComponentManager generatedComponentManager;
    /**
     * Chooses the branch in every switch and is fixed for the fragment's lifetime.
     */
    public final int variant;
    /**
     * Holds Hilt's FragmentGetContextFix flag. When it is true, getContext keeps returning the
     * stored wrapper even while the fragment's own context is null.
     */
    public boolean disableGetContext;
    public final Object lock;
    /**
     * Guards one-time field injection. It is set before the fields are filled, so a second attach
     * skips injection.
     */
    public boolean injected;

    /**
     * Layout id 0 gives the fragment no default layout, the same as Fragment's no-layout
     * constructor.
     */
    public HiltFragment(int variant) {
        this(variant, 0);
    }

    /** With a layout id, the fragment's view is inflated from it (as {@code Fragment(int)} does). */
    public HiltFragment(int variant, int contentLayoutId) {
        super(contentLayoutId);
        this.variant = variant;
        this.disableGetContext = false;
        this.lock = new Object();
        this.injected = false;
    }

    /**
     * seriesComponent, guideComponent, vodComponent and the default branch of generatedComponent
     * share one pattern: create the FragmentComponentManager at most once, then ask it for the
     * component. Checking the field again inside the lock stops two threads that both saw null
     * from creating two managers.
     */
    private final Object seriesComponent() {
        if (this.generatedComponentManager == null) {
            Object obj = this.lock;
            synchronized (obj) {
                if (this.generatedComponentManager == null) {
                    this.generatedComponentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.generatedComponentManager.generatedComponent();
    }

    /**
     * Same double-checked creation as seriesComponent, used for variant 1.
     */
    private final Object guideComponent() {
        if (this.generatedComponentManager == null) {
            Object obj = this.lock;
            synchronized (obj) {
                if (this.generatedComponentManager == null) {
                    this.generatedComponentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.generatedComponentManager.generatedComponent();
    }

    /**
     * Same double-checked creation as seriesComponent, used for variant 2.
     */
    private final Object vodComponent() {
        if (this.generatedComponentManager == null) {
            Object obj = this.lock;
            synchronized (obj) {
                if (this.generatedComponentManager == null) {
                    this.generatedComponentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.generatedComponentManager.generatedComponent();
    }

    @Override
    public final void onAttach(Activity activity) {
        switch (this.variant) {
            case 0: {
                super.onAttach(activity);
                ContextWrapper componentContext = this.componentContext;
                // checkState throws IllegalStateException when an existing wrapper belongs to a
                // different activity, which is the case for a retained fragment attached to a new
                // activity.
                Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                initSeriesContext();
                // Variant 0 injects inline rather than through injectIfNeeded: it marks itself
                // injected and only casts and dereferences the component, assigning no fields.
                if (!this.injected) {
                    this.injected = true;
                    FragmentComponent component = (FragmentComponent) generatedComponent();
                    SeriesFragment fragment = (SeriesFragment) this;
                    component.getClass();
                }
                return;
            }
            case 1: {
                super.onAttach(activity);
                ContextWrapper componentContext = this.componentContext;
                Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                initGuideContext();
                injectIfNeeded();
                return;
            }
            case 2: {
                super.onAttach(activity);
                ContextWrapper componentContext = this.componentContext;
                Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                initVodContext();
                injectIfNeeded();
                return;
            }
            default: {
                super.onAttach(activity);
                ContextWrapper componentContext = this.componentContext;
                Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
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
                super.onAttach(context);
                initSeriesContext();
                if (!this.injected) {
                    this.injected = true;
                    FragmentComponent component = (FragmentComponent) generatedComponent();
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
                // The inflater is cloned around a wrapper of its own context, so views inflated
                // for this fragment see the fragment component; all four branches are identical.
                LayoutInflater inflater = super.onGetLayoutInflater(bundle);
                return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
            }
            case 1: {
                LayoutInflater inflater = super.onGetLayoutInflater(bundle);
                return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
            }
            case 2: {
                LayoutInflater inflater = super.onGetLayoutInflater(bundle);
                return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
            }
            default: {
                LayoutInflater inflater = super.onGetLayoutInflater(bundle);
                return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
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
                if (this.generatedComponentManager == null) {
                    Object obj = this.lock;
                    synchronized (obj) {
                        if (this.generatedComponentManager == null) {
                            this.generatedComponentManager = new FragmentComponentManager(this);
                        }
                    }
                }
                return this.generatedComponentManager.generatedComponent();
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        switch (this.variant) {
            case 0:
                // Hilt's fragment factory wraps the framework default, so view models marked for
                // Hilt get their dependencies while others fall back to the default factory; every
                // variant does the same.
                return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
            case 1:
                return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
            case 2:
                return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
            default:
                return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
        }
    }

    /**
     * The four init*Context methods are identical. They build the wrapper only when none exists,
     * so repeated attaches and getContext calls keep the first one. super.getContext() is called
     * to get the real host context rather than the wrapper this class returns.
     */
    public void initSetupContext() {
        if (this.componentContext == null) {
            Context context = super.getContext();
            this.componentContext = FragmentComponentManager.createContextWrapper(context, this);
            this.disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void initSeriesContext() {
        if (this.componentContext == null) {
            Context context = super.getContext();
            this.componentContext = FragmentComponentManager.createContextWrapper(context, this);
            this.disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void initVodContext() {
        if (this.componentContext == null) {
            Context context = super.getContext();
            this.componentContext = FragmentComponentManager.createContextWrapper(context, this);
            this.disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void initGuideContext() {
        if (this.componentContext == null) {
            Context context = super.getContext();
            this.componentContext = FragmentComponentManager.createContextWrapper(context, this);
            this.disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * onAttach calls this only for variants 1 and up; the default branch assumes a GuideFragment,
     * so variant 0 would fail the cast here.
     */
    public void injectIfNeeded() {
        switch (this.variant) {
            case 1:
                if (!this.injected) {
                    this.injected = true;
                    FragmentComponent component = (FragmentComponent) generatedComponent();
                    LiveTvGuideFragment fragment = (LiveTvGuideFragment) this;
                    // The fields come from the application (singleton) component reached through
                    // the fragment component.
                    ApplicationComponent app = component.singletonComponent;
                    fragment.repository = (XtreamRepository) app.xtreamRepositoryProvider.get();
                    fragment.credentialsPrefs = (CredentialsPrefs) app.credentialsPrefsProvider.get();
                    fragment.okHttpClient = (OkHttpClient) app.okHttpClientProvider.get();
                }
                return;
            case 2:
                if (!this.injected) {
                    this.injected = true;
                    FragmentComponent component = (FragmentComponent) generatedComponent();
                    VodBrowseFragment fragment = (VodBrowseFragment) this;
                    ApplicationComponent app = component.singletonComponent;
                    fragment.repository = (XtreamRepository) app.xtreamRepositoryProvider.get();
                    MemoryMonitor memoryMonitor = (MemoryMonitor) app.memoryMonitorProvider.get();
                    fragment.credentialsPrefs = (CredentialsPrefs) app.credentialsPrefsProvider.get();
                    fragment.watchedStateRepository = (WatchedStateRepository) app.watchedStateRepositoryProvider.get();
                }
                return;
            default:
                // Variant 3 and every higher value are taken to be a GuideFragment, which receives
                // only the EPG and favorite DAOs.
                if (!this.injected) {
                    this.injected = true;
                    FragmentComponent component = (FragmentComponent) generatedComponent();
                    GuideFragment fragment = (GuideFragment) this;
                    ApplicationComponent app = component.singletonComponent;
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
                ContextWrapper wrapper;
                if (super.getContext() == null && !this.disableGetContext) {
                    wrapper = null;
                } else {
                    initSeriesContext();
                    wrapper = this.componentContext;
                }
                return wrapper;
            }
            case 1: {
                ContextWrapper wrapper;
                if (super.getContext() == null && !this.disableGetContext) {
                    wrapper = null;
                } else {
                    initGuideContext();
                    wrapper = this.componentContext;
                }
                return wrapper;
            }
            case 2: {
                ContextWrapper wrapper;
                if (super.getContext() == null && !this.disableGetContext) {
                    wrapper = null;
                } else {
                    initVodContext();
                    wrapper = this.componentContext;
                }
                return wrapper;
            }
            default: {
                ContextWrapper wrapper;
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
