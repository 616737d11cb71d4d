package app.di;

import xh.Provider;
import xh.Providers;

public final class ServiceComponent implements uh.RetainedComponentRoot, uh.LifecycleEntryPoint, wh.ComponentMarker {
  public final ApplicationComponent singletonComponent;

  public final ServiceComponent self = this;

  public final Provider viewModelContextCreationExtraCreationExtrasProvider;

  public ServiceComponent(ApplicationComponent singletonComponent) {
    this.singletonComponent = singletonComponent;
    // The wrapper is created once per ServiceComponent and held in a final field, so every caller
    // of this instance shares it.
    this.viewModelContextCreationExtraCreationExtrasProvider = Providers.provider(new ObjectProvider());
  }
}
