/*
 * Holds one shared instance of an EmptyBase subclass that adds no members.
 */
package app.player;

public final class EmptyDefaults extends EmptyBase {
  public static final EmptyDefaults instance = new EmptyDefaults();
}
