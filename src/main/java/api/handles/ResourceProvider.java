/*
 * Interface for a lifecycle-bound, scoped object that hands out its identity, store, type table
 * and a labelled parent.
 */
package api.handles;

import app.proto.TypeTable;

import identity.Identity;

import model.Lifecycle;
import model.Scoped;

import store.Store;

public abstract interface ResourceProvider extends Lifecycle, Scoped {

  public abstract Identity getIdentity();

  public abstract Store getStore();

  public abstract TypeTable getMonitor();

  public abstract Labelled getParent();
}
