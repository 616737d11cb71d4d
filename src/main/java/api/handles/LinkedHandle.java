/*
 * Marker interface joining Handle with ResourceProvider; it declares no members of its own.
 */
package api.handles;

import model.Handle;

public abstract interface LinkedHandle extends Handle, ResourceProvider {
}
