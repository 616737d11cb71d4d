/*
 * A listener type that declares no methods of its own.
 */
package app.player;

public interface StreamEventListener {
}
