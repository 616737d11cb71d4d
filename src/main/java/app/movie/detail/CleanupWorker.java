/*
 * Exposes one shared instance, built once during class initialization, as INSTANCE.
 */
package app.movie.detail;

public final class CleanupWorker extends com.bumptech.glide.d_2
{
    public static final CleanupWorker INSTANCE;

    static {
        INSTANCE = new CleanupWorker();
    }
}
