/*
 * Interface for described things that also expose a text label.
 */
package api.handles;

import model.Described;

public abstract interface Labelled extends Described {

  public abstract String label();
}
