package app.di;

import th.LifecycleHolder;

import xh.Provider;

/**
 * Returns a new LifecycleHolder on every get call and keeps no instance of its own.
 */
public final class ObjectProvider implements Provider {
  @Override
  public final Object get() {
    return new LifecycleHolder();
  }
}
