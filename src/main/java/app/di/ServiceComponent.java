/*
 * Activity-retained component; ApplicationComponent's retained builder makes a new one on each
 * build. It keeps a single RetainedLifecycleImpl for its whole lifetime. It builds a
 * ViewModelComponent for each activity and passes both itself and the application component down
 * to it.
 */
package app.di;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

public final class ServiceComponent implements dagger.hilt.android.components.ActivityRetainedComponent, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, dagger.hilt.internal.GeneratedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint {
  public final ApplicationComponent singletonComponent;

  public final ServiceComponent self = this;

  public final Provider viewModelContextCreationExtraCreationExtrasProvider;

  public ServiceComponent(ApplicationComponent singletonComponent) {
    this.singletonComponent = singletonComponent;
    // ObjectProvider alone returns a new RetainedLifecycleImpl on every get; wrapping it in
    // DoubleCheck makes the first one the only one for this component.
    this.viewModelContextCreationExtraCreationExtrasProvider = DoubleCheck.provider(new ObjectProvider());
  }

  @Override
  public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
    // Same object on every call, so all callers share one retained lifecycle per ServiceComponent.
    return (ActivityRetainedLifecycle) viewModelContextCreationExtraCreationExtrasProvider.get();
  }

  /** Each activity gets its own component over this retained one. */
  @Override
  public ActivityComponentBuilder activityComponentBuilder() {
    return new ActivityComponentBuilder() {
      @Override
      public ActivityComponentBuilder activity(android.app.Activity activity) {
        // The activity is dropped; build below constructs the component from this retained
        // component alone, whatever activity is given.
        return this;
      }

      @Override
      public dagger.hilt.android.components.ActivityComponent build() {
        return new ViewModelComponent(singletonComponent, ServiceComponent.this);
      }
    };
  }
}
