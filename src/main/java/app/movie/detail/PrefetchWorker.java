/*
 * Exposes one shared instance, built once during class initialization, as INSTANCE.
 */
package app.movie.detail;

public final class PrefetchWorker extends com.bumptech.glide.d_2
{
    public static final PrefetchWorker INSTANCE;

    static {
        INSTANCE = new PrefetchWorker();
    }
}
