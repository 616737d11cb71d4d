/*
 * Holds one shared instance of an EmptyBase subclass that adds no members.
 */
package app.player;

public final class DefaultProvider extends EmptyBase {
  public static final DefaultProvider instance = new DefaultProvider();
}
