/*
 * Runs one movie-stream lookup for a single IMDb id as a suspendable lambda, in one of two
 * variants chosen by the variant field. Variant 0 treats primary as an AddonDefinition and
 * secondary as a DynamicAddonFetcher, builds that addon's movie URL and fetches its streams.
 * Variant 1 treats primary as an AddonSearcher and secondary as a String, and calls
 * AddonSearcher.search with the "movie" type. invoke builds a fresh copy through create and runs
 * invokeSuspend on it at once, so each run works on its own instance.
 */
package app.addons;

import android.util.Log;

import com.renvalor.debridxtreamiptv.data.debrid.model.AddonDefinition;
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonSearchPattern;

import java.util.List;

import app.readonly.EmptyList;
import concurrent.CoroutineScope;
import coroutines.Continuation;
import functions.Function2;
import lang.Unit;
import logging.UrlLogFormatter;
import suspending.SuspendLambda;

public final class AddonFetchCoroutine extends SuspendLambda implements Function2 {
    /**
     * Selects the branch in create and invokeSuspend: 0 is the addon-fetch path and every other
     * value is the search path. The casts of primary and secondary depend on it.
     */
    public final int variant;
    public final String imdbId;
    public final Object primary;
    public final Object secondary;

    public AddonFetchCoroutine(String imdbId, Object primary, Object secondary, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.imdbId = imdbId;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Copies the captured id, primary and secondary into a new instance bound to the given
     * continuation. The value argument is ignored, and the default branch always rebuilds with
     * variant 1.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (variant) {
            case 0:
                {
                    AddonDefinition definition = (AddonDefinition) primary;
                    DynamicAddonFetcher fetcher = (DynamicAddonFetcher) secondary;
                    return new AddonFetchCoroutine(imdbId, definition, fetcher, continuation, 0);
                }
            default:
                {
                    AddonSearcher searcher = (AddonSearcher) primary;
                    String source = (String) secondary;
                    return new AddonFetchCoroutine(imdbId, searcher, source, continuation, 1);
                }
        }
    }

    /**
     * Both branches do the same thing: the scope only passes through create, and invokeSuspend
     * starts with Unit as its result.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        int variant = this.variant;
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation completion = (Continuation) continuation;
        switch (variant) {
            case 0:
                return ((AddonFetchCoroutine) create(coroutineScope, completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((AddonFetchCoroutine) create(coroutineScope, completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int variant = this.variant;
        // Returned unchanged when the id check fails, so a skipped lookup yields an empty list
        // rather than null.
        List emptyList = EmptyList.INSTANCE;
        Object secondary = this.secondary;
        Object primary = this.primary;
        String imdbId = this.imdbId;
        switch (variant) {
            case 0:
                {
                    DynamicAddonFetcher fetcher = (DynamicAddonFetcher) secondary;
                    AddonDefinition definition = (AddonDefinition) primary;
                    android.support.v4.media.session.b_2.V(result);
                    // The lookup goes ahead only for a non-null id for which rl.m_2.y0 returns
                    // false; otherwise a warning naming the addon is logged.
                    if (imdbId != null && !rl.m_2.y0(imdbId)) {
                        AddonSearchPattern pattern = definition.getSearchPattern();
                        String movie;
                        String path;
                        // An addon whose search pattern gives a movie template has its path built
                        // from that template, the "%imdbId" token and the id. Without one, the
                        // path falls back to "movie/" plus the id, e.g. "tt123" gives
                        // "movie/tt123".
                        if (pattern != null && (movie = pattern.getMovie()) != null) {
                            path = rl.u_2.i0(movie, "%imdbId", imdbId);
                        } else {
                            path = "movie/".concat(imdbId);
                        }
                        String url = DynamicAddonFetcher.buildUrl(fetcher, definition, path);
                        // The URL is logged through UrlLogFormatter rather than raw.
                        Log.d("DynamicAddonFetcher", "Movie fetch [" + definition.getName() + "]: " + UrlLogFormatter.format(url));
                        emptyList = DynamicAddonFetcher.fetchStreams(fetcher, definition, url);
                    } else {
                        Log.w("DynamicAddonFetcher",
                                "\u26a0\ufe0f [" + definition.getName() + "] Skipped \u2014 no IMDb ID");
                    }
                    return emptyList;
                }
            default:
                {
                    android.support.v4.media.session.b_2.V(result);
                    // Same id check as variant 0, but a failing id returns the empty list without
                    // logging.
                    return imdbId != null && !rl.m_2.y0(imdbId)
                            ? AddonSearcher.search((AddonSearcher) primary, (String) secondary, "movie", imdbId)
                            : emptyList;
                }
        }
    }
}
