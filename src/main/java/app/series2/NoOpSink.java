package app.series2;

/** Shared stateless {@link Sink} instance. */
public final class NoOpSink implements Sink {
    /**
     * Has no fields, so one shared instance serves every caller.
     */
    public static final NoOpSink INSTANCE = new NoOpSink();
}
