/*
 * A checked exception with three constructors, taking a message, a message and a cause, or only a
 * cause.
 */
package app.player;

public final class StreamException extends Exception {

    public StreamException(String message) {
        super(message);
    }

    public StreamException(String message, Throwable cause) {
        super(message, cause);
    }

    public StreamException(Throwable cause) {
        super(cause);
    }
}
