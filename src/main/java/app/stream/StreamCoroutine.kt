/*
 * Runs one of several coroutine bodies behind a single suspend function type, choosing the branch
 * by the integer kind passed at construction. The four untyped fields are reused and cast
 * differently in each branch, so each constructor must place its values where its branch reads
 * them. The sharing branches work together: kind 1 collects the start policy's commands and hands
 * each one to a nested kind-0 instance that starts or stops copying upstream into the shared flow.
 * The suppressions let the file reach the internal NO_VALUE sentinel and cast the untyped fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.stream

import android.content.Context
import android.util.Log
import android.view.View
import app.details.SeriesDetailsController
import app.flow2.SortComparator
import app.imdb.ImdbLookupTask
import app.sources.ItemPredicate
import app.sources.MovieStreamMatcher
import app.sources.StremioMovieStreamsTask
import app.sources.UnifiedSourceProvider
import app.trailer.YoutubeUrls
import app.util.ChainedComparator
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.internal.NO_VALUE
import kotlinx.coroutines.launch

/**
 * Suspend body shared by several coroutine launches; [kind] selects which one runs:
 * 0 applies a sharing command, 1 drives upstream sharing, 2 loads configured Stremio
 * movie streams, 3 updates a worker's foreground notification, 4 binds TMDB show details.
 */
class StreamCoroutine(
    private val subject: Any?,
    private val primary: Any?,
    private val secondary: Any?,
    private val tertiary: Any?,
    private val kind: Int,
) : suspend (Any?) -> Any? {

    /**
     * Maps the controller to primary, the show id to secondary and the language to tertiary,
     * matching the casts in the fallback branch.
     */
    constructor(controller: SeriesDetailsController, showId: String, language: String) :
        this(null, controller, showId, language, 4)

    /**
     * Places initialValue in primary, so the STOP_AND_RESET_REPLAY_CACHE case can compare it with
     * NO_VALUE.
     */
    constructor(upstream: Flow<Any?>, shared: MutableSharedFlow<Any?>, initialValue: Any?) :
        this(null, initialValue, upstream, shared, 0)

    /**
     * Keeps initialValue in subject because kind 1 needs it only to build the nested kind-0
     * action.
     */
    constructor(started: SharingStarted, upstream: Flow<Any?>, shared: MutableSharedFlow<Any?>, initialValue: Any?) :
        this(initialValue, started, upstream, shared, 1)

    /**
     * The parameter is used only by kind 0 as a SharingCommand. Kinds 0, 1 and the fallback return
     * Unit, kind 2 returns a stream list, and kind 3 yields the value of its last call.
     */
    override suspend fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val upstream = secondary as Flow<Any?>
                val shared = tertiary as MutableSharedFlow<Any?>
                // START suspends in collect until the caller's collectLatest cancels it on the
                // next distinct command. STOP therefore needs no work of its own.
                when (p1 as SharingCommand) {
                    SharingCommand.START -> upstream.collect(shared)
                    SharingCommand.STOP -> {}
                    // With no initial value the replay cache is cleared. Otherwise the initial
                    // value is emitted again, so new subscribers see it after the reset.
                    SharingCommand.STOP_AND_RESET_REPLAY_CACHE ->
                        if (primary === NO_VALUE) shared.resetReplayCache() else shared.tryEmit(primary)
                }
                Unit
            }
            1 -> {
                val started = primary as SharingStarted
                val upstream = secondary as Flow<Any?>
                val shared = tertiary as MutableSharedFlow<Any?>
                when {
                    // Eagerly collects at once and never stops. Any other SharingStarted falls
                    // through to the command-driven path.
                    started === SharingStarted.Eagerly -> upstream.collect(shared)
                    started === SharingStarted.Lazily -> {
                        // Wait for the first subscriber before collecting upstream
                        shared.subscriptionCount.first { it > 0 }
                        upstream.collect(shared)
                    }
                    else -> {
                        // A kind-0 instance carrying the same flows and the initial value from
                        // subject.
                        val action = StreamCoroutine(upstream, shared, subject)
                        // distinctUntilChanged keeps a repeated START from restarting collection.
                        // collectLatest cancels the running action when a different command
                        // arrives.
                        started.command(shared.subscriptionCount)
                            .distinctUntilChanged()
                            .collectLatest { action(it) }
                    }
                }
                Unit
            }
            // Kind 2 has no dedicated constructor: subject holds the provider, primary the IMDb
            // id, secondary the title, and tertiary a second string passed to the matcher.
            2 -> {
                val provider = subject as UnifiedSourceProvider
                val title = secondary as String?
                val imdbId = primary as String?
                val addons = provider.addonRepository.configuredAddons()
                // Returns early without logging or network calls when no addon is configured.
                if (addons.isEmpty()) {
                    return emptyList<Any?>()
                }
                try {
                    Log.d(
                        "UnifiedSourceProvider",
                        "Using " + addons.size + " configured Stremio addon(s) alongside fallback movie providers"
                    )
                    val streams = coroutineScope(
                        StremioMovieStreamsTask(imdbId, provider.stremioClient, null, 1)
                    ) as List<Any?>
                    // Streams the matcher rejects are dropped. For example, 7 streams with 4
                    // usable logs 3 filtered.
                    val usable = MovieStreamMatcher.filterMatching(title, tertiary as String?, streams)
                    val filtered = streams.size - usable.size
                    if (filtered > 0) {
                        Log.w(
                            "UnifiedSourceProvider",
                            "Filtered " + filtered + " mismatched configured Stremio movie stream(s) before fallback providers"
                        )
                    }
                    // Logs state only whether a title and an id were present, never their values.
                    if (usable.isEmpty()) {
                        Log.w(
                            "UnifiedSourceProvider",
                            "Configured Stremio movie provider returned no usable streams; continuing fallback providers: titlePresent=" +
                                !title.isNullOrBlank() + ", hasImdbId=" + !imdbId.isNullOrBlank()
                        )
                    } else {
                        Log.d(
                            "UnifiedSourceProvider",
                            "Configured Stremio movie provider returned " + usable.size + " usable streams; continuing fallback providers"
                        )
                    }
                    usable
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (e: Exception) {
                    Log.e(
                        "UnifiedSourceProvider",
                        "Configured Stremio movie provider failed: titlePresent=" + !title.isNullOrBlank() +
                            ", hasImdbId=" + !imdbId.isNullOrBlank() + ", error=" + e.message,
                        e
                    )
                    // Any other failure becomes an empty list, so callers cannot tell an error
                    // from having no streams.
                    emptyList<Any?>()
                }
            }
            3 -> {
                val workerClassName = (primary as x5.m_2).c
                val worker = subject as p5.v_2
                // When this call yields null, the branch throws before any notification work is
                // scheduled.
                val foregroundInfo = q5.i0_2.a(worker.a(), worker) as p5.o_2?
                    ?: throw IllegalStateException(
                        "Worker was marked important ($workerClassName) but did not provide ForegroundInfo"
                    )
                p5.w_2.e().a(y5.l_2.a, "Updating notification for $workerClassName")
                val updater = secondary as y5.n_2
                val context = tertiary as Context
                val workId: UUID = worker.b.a
                val serialExecutor = updater.a.a
                // The task receives the updater, the work id, the foreground info and the context,
                // and is wrapped before being passed on.
                val task = y5.m_2(updater, workId, foregroundInfo, context)
                q5.v_2.d(p5.i0_2.v(cd.a_2(13, serialExecutor, task)))
            }
            else -> {
                // Any kind other than 0 to 3 lands here, not only 4.
                val controller = primary as SeriesDetailsController
                val state = controller.viewState
                val showId = secondary as String
                val language = tertiary as String
                // runCatching turns any failure of loadShowDetails into null, which skips all
                // binding below.
                val details = runCatching { controller.loadShowDetails(showId, language) }.getOrNull()
                // All binding happens only when details loaded and state.e() returns true.
                if (details != null && state.e()) {
                    val binding = controller.binding
                    // Only look up a trailer when the current key isn't a usable video id
                    if (YoutubeUrls.parseVideoId(state.f) == null) {
                        // Candidate videos are filtered with ItemPredicate(1) and ordered by the
                        // chained comparator. The first one's key wins, and blank or missing keys
                        // are ignored.
                        val key = details.videos?.results
                            ?.asSequence()
                            ?.filter(ItemPredicate(1))
                            ?.sortedWith(ChainedComparator(SortComparator(9), 20))
                            ?.firstOrNull()
                            ?.key
                        if (key != null && !key.isBlank()) {
                            state.f = key
                            controller.onTrailerFound()
                        }
                    }

                    // Shows at most five cast members after sorting with SortComparator(8). An
                    // empty or absent list leaves the views unchanged.
                    val cast = details.credits?.cast?.sortedWith(SortComparator(8))?.take(5) ?: emptyList()
                    if (cast.isNotEmpty()) {
                        controller.castAdapter.setCast(cast)
                        binding.castRecycler.visibility = View.VISIBLE
                        binding.creditsSection.visibility = View.VISIBLE
                    }

                    // Prefer the show's creator, else the first crew member credited as director
                    val director = details.createdBy?.firstOrNull { !it.name.isNullOrBlank() }?.name
                        ?: details.credits?.crew?.firstOrNull { it.job.equals("Director", ignoreCase = true) }?.name
                    // creditsSection is made visible by either cast or director, so it stays
                    // hidden only when both are missing.
                    if (director != null && !director.isBlank()) {
                        binding.directorText.text = director
                        binding.directorRow.visibility = View.VISIBLE
                        binding.creditsSection.visibility = View.VISIBLE
                    }

                    // Skips non-positive entries. For example, [0, 45, 50] shows "45M".
                    val runtime = details.episodeRunTime?.firstOrNull { it > 0 }
                    if (runtime != null) {
                        binding.runtimeText.text = "${runtime}M"
                        binding.runtimeText.visibility = View.VISIBLE
                    }

                    // US rating first, then GB, then any non-blank rating
                    val ratings = details.contentRatings?.results
                    // For example, if the US entry has a blank rating and GB has "15", the result
                    // is "15". If every rating is blank, the result is null and the view stays
                    // hidden.
                    val rating = if (ratings != null) {
                        (ratings.firstOrNull { it.countryCode.equals("US", ignoreCase = true) && !it.rating.isNullOrBlank() }?.rating
                            ?: ratings.firstOrNull { it.countryCode.equals("GB", ignoreCase = true) && !it.rating.isNullOrBlank() }?.rating
                            ?: ratings.firstOrNull { !it.rating.isNullOrBlank() }?.rating)
                            ?.takeUnless { it.isBlank() }
                    } else {
                        null
                    }
                    if (rating != null) {
                        binding.contentRatingText.text = rating
                        binding.contentRatingText.visibility = View.VISIBLE
                    }

                    val imdbId = details.externalIds?.imdbId?.takeUnless { it.isBlank() }
                    if (imdbId != null) {
                        // The IMDb lookup runs as a separate coroutine launched from
                        // controller.owner, so this branch does not wait for it.
                        androidx.lifecycle.u0_2.d(controller.owner as l1.y0_2)
                            .launch(block = ImdbLookupTask(imdbId, controller, null, 1))
                    }
                }
                // Returns Unit whether or not any details were bound.
                Unit
            }
        }
    }
}
