/*
 * Fragment-level component that keeps the application component and its activity's
 * ViewModelComponent; ViewModelComponent's fragment builder makes a new one for each fragment.
 */
package app.di;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;












public final class FragmentComponent implements DefaultViewModelFactories.FragmentEntryPoint, app.player.PlayerFragmentInjector, app.player.PlayerScreenInjector, dagger.hilt.android.components.FragmentComponent, dagger.hilt.internal.GeneratedComponent {
  public final ApplicationComponent singletonComponent;

  public final ViewModelComponent viewModelComponent;

  public FragmentComponent(ApplicationComponent singletonComponent,
      ViewModelComponent viewModelComponent) {
    this.singletonComponent = singletonComponent;
    this.viewModelComponent = viewModelComponent;
  }

  /** Fragments build their view models through their activity's factory. */
  @Override
  public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    // ViewModelComponent builds a new factory on each call, so repeated calls here never return
    // the same object.
    return viewModelComponent.getHiltInternalFactoryFactory();
  }
}
