/*
 * Gathers what a Hilt view-model component needs and then builds it. The constructor fixes the
 * application and service components, savedStateHandle stores the handle, and build passes all
 * three to ItemBindingBase; viewModelLifecycle returns the builder without keeping its argument.
 */
package nh;

import androidx.lifecycle.SavedStateHandle;

import app.di.ApplicationComponent;
import app.di.ItemBindingBase;
import app.di.ServiceComponent;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

/**
 * Builds the view-model component (kind 28): one per view model, holding its saved state handle.
 */
public final class DeviceIdProvider implements ViewModelComponentBuilder {
  public final int kind;

  public final ApplicationComponent appComponent;

  public final ServiceComponent serviceComponent;

  /**
   * Stays null until savedStateHandle is called, and build passes whatever value is set at that
   * moment.
   */
  public SavedStateHandle savedStateHandle;

  public DeviceIdProvider(int kind, ApplicationComponent appComponent, ServiceComponent serviceComponent) {
    this.kind = kind;
    this.appComponent = appComponent;
    this.serviceComponent = serviceComponent;
  }

  @Override
  public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
    this.savedStateHandle = handle;
    return this;
  }

  @Override
  public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
    return this;
  }

  @Override
  public dagger.hilt.android.components.ViewModelComponent build() {
    return new ItemBindingBase(appComponent, serviceComponent, savedStateHandle);
  }
}
