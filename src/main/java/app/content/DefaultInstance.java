/*
 * Shared UiState value with no state of its own, exposed as INSTANCE.
 */
package app.content;

public final class DefaultInstance extends UiState {
    public static final DefaultInstance INSTANCE = new DefaultInstance();
}
