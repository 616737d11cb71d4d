/*
 * Activity-level component (it implements Hilt's ActivityComponent) that holds the application and
 * retained components. getHiltInternalFactoryFactory builds the default view-model factory from
 * the sixteen view-model names and a DeviceIdProvider made over both components.
 * fragmentComponentBuilder makes one FragmentComponent per fragment, and that fragment component
 * asks this one for the factory.
 */
package app.di;



import com.google.common.collect.ImmutableMap;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.internal.LazyClassKeyMap;




import nh.DeviceIdProvider;


public final class ViewModelComponent implements DefaultViewModelFactories.ActivityEntryPoint, dagger.hilt.android.components.ActivityComponent, dagger.hilt.internal.GeneratedComponent, FragmentComponentManager.FragmentComponentBuilderEntryPoint {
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
   * keys all map to TRUE, and the key set is what gets passed on. The keys are the view-model class
   * names, in the order of the SecondaryProviderFactory ids that build them (0 to 15).
   */
  @Override
  public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    // The sixteen names must match the keys in ItemBindingBase.getHiltViewModelMap, and a
    // duplicate would make build throw IllegalArgumentException.
    ImmutableMap.Builder<String, Boolean> builder = ImmutableMap.builderWithExpectedSize(16);
    Boolean enabled = Boolean.TRUE;
    builder.put("vodlist.VodListViewModel", enabled);
    builder.put("mg.DiscoveryViewModel", enabled);
    builder.put("app.content.DebridCatalogViewModel", enabled);
    builder.put("overview.OverviewViewModel", enabled);
    builder.put("library.LibraryViewModel", enabled);
    builder.put("app.home.HomeViewModel", enabled);
    builder.put("app.guide.StreamLoader", enabled);
    builder.put("channels.ChannelsViewModel", enabled);
    builder.put("settings.SettingsViewModel", enabled);
    builder.put("app.player.PlayerViewModel", enabled);
    builder.put("app.dispatch.SearchViewModel", enabled);
    builder.put("app.series3.EpisodeViewModel", enabled);
    builder.put("app.series.SeriesViewModel", enabled);
    builder.put("seriesui.SeriesDetailViewModel", enabled);
    builder.put("app.settings.MainViewModel", enabled);
    builder.put("moviedetail.MovieDetailViewModel", enabled);
    ImmutableMap<String, Boolean> map = builder.build();
    // LazyClassKeyMap keys the entries by class name, so no view-model class has to be loaded to
    // build this key set.
    java.util.Map<Class<?>, Boolean> keys = LazyClassKeyMap.of(map);
    ServiceComponent serviceComponent = this.serviceComponent;
    ApplicationComponent appComponent = this.appComponent;
    // Both components go into DeviceIdProvider, which newInstance takes as its second argument
    // alongside the key map.
    DeviceIdProvider componentBuilder = new DeviceIdProvider(28, appComponent, serviceComponent);
    return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(keys, componentBuilder);
  }

  /** Each fragment gets its own component over this activity's. */
  @Override
  public FragmentComponentBuilder fragmentComponentBuilder() {
    return new FragmentComponentBuilder() {
      @Override
      public FragmentComponentBuilder fragment(androidx.fragment.app.Fragment fragment) {
        // The fragment is dropped; build needs only this component.
        return this;
      }

      @Override
      public dagger.hilt.android.components.FragmentComponent build() {
        // A new FragmentComponent per build, sharing this activity's components, so all fragments
        // of one activity reach the same ServiceComponent.
        return new FragmentComponent(appComponent, ViewModelComponent.this);
      }
    };
  }
}
