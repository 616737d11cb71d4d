/*
 * Packs many unrelated coroutine bodies into one suspend function object, and an integer kind
 * picks which body invoke runs. Every constructor stores its arguments in three untyped slots
 * (payload, accumulator and tag), and the chosen body casts them back to the types it needs.
 * Invoke also casts its receiver per kind, to a CoroutineScope, a FlowCollector, a ProducerScope
 * or a j4.y2_2. A caller must therefore pair each kind with matching slot and receiver types, or a
 * ClassCastException is thrown. Most bodies return Unit, and the rest hand back a lookup or stream
 * result to the caller.
 */
package app.async

import actions.SeriesFavoriteAction
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.InputEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.room.util.DBUtil
import androidx.sqlite.SQLiteConnection
import callbacks.Action
import callbacks.CallbackOwner
import callbacks.CompletionHandler
import categories.CategorySelectionDialog
import categories.CategorySyncController
import categories.CleanupAction
import categories.CloseClickListener
import categories.ItemSource
import categories.RowClickListener
import categories.SelectionHandler
import collectors.ForwardingCollector
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbGenre
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovieDetails
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import com.renvalor.debridxtreamiptv.data.model.toAbsoluteUrl
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import details.EpisodeRef
import details.MovieDetailBinder
import details.SeriesDetailsView
import details.SeriesPlaybackHelper
import details.SourceLoader
import entity.ProgressEntry
import epg.EpgSink
import functions.Query
import functions.Transform
import app.home.HomeViewModel
import home.RecentChannelsLoader
import images.ImageUrls
import keys.WatchKeys
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import lambdas.IoBlock
import lambdas.LifecycleBlock
import listeners.StateListener
import movie.DetailLoader
import movie.MovieStreamHelper
import phone.BrowseItem
import phone.FavoriteAction
import phone.FilterCountBinder
import app.phone.browse.PhoneBrowseFragment
import player.FavoriteHandler
import player.NetworkStateCallback
import app.player.PlayerViewModel
import repository.EpisodeSource
import result.ApiError
import result.ApiSuccess
import browse.BrowseFragment
import sync.WatchedSync
import tasks.BackgroundTask
import vod.VodDetailFragment
import java.io.Reader
import java.util.Locale
import java.util.concurrent.CancellationException

// Suspend bodies selected by kind; each instance runs one body when invoked.
@Suppress("UNCHECKED_CAST")
class SuspendTask private constructor(
    private val kind: Int,
    private val payload: Any?,
    private val accumulator: Any?,
    private val tag: Any?
) : suspend (Any?) -> Any? {

    /**
     * Kind 1: the lifecycle goes into accumulator and the block into tag, and runOnMainThread
     * reads them in that order.
     */
    constructor(lifecycle: Lifecycle, block: suspend CoroutineScope.() -> Unit) : this(1, null, lifecycle, block)

    /**
     * Kind 15: only tag is filled, and emitItems later reads the owner's b and e fields from it.
     */
    constructor(owner: androidx.lifecycle.b1_2) : this(15, null, null, owner)

    /**
     * Kind 25: the block to run goes into accumulator and the completer into tag, and
     * completeFuture joins them.
     */
    constructor(
        block: suspend CoroutineScope.() -> Any?,
        completer: CallbackToFutureAdapter.Completer<Any?>
    ) : this(25, null, block, completer)

    /**
     * Kind 17: the two-argument block goes into accumulator and its fixed first argument into tag,
     * and invoke's receiver becomes the second argument.
     */
    constructor(block: suspend (CallbackOwner, Any?) -> Any?, owner: CallbackOwner) : this(17, null, block, owner)

    /**
     * The general form maps first to payload, second to accumulator and third to tag, with no
     * check that the kind suits them.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) : this(kind, first, second, third)

    /**
     * Same as the four-argument form, but payload stays null, so it only suits kinds whose bodies
     * never read payload.
     */
    constructor(second: Any?, third: Any?, kind: Int) : this(kind, null, second, third)

    /** The shape callers use for a body of their own: three slots, an unused completion, the kind. */
    constructor(first: Any?, second: Any?, third: Any?, completion: Any?, kind: Int) : this(kind, first, second, third)

    /**
     * Kind 16: runProducer hooks the job's completion and then runs the block with invoke's
     * receiver.
     */
    constructor(job: Job, block: suspend (j4.y2_2) -> Any?) : this(16, null, job, block)

    /**
     * Kind 20: runWithProducerScope builds a j4.y2_2 from the receiving scope and this channel
     * before running the block.
     */
    constructor(channel: Channel<Any?>, block: suspend (j4.y2_2) -> Any?) : this(20, null, channel, block)

    /**
     * Kind 14: forwardFlow collects the flow and routes each value through a ForwardingCollector
     * that also holds the target.
     */
    constructor(flow: Flow<Any?>, target: com.bumptech.glide.f_2) : this(14, null, flow, target)

    /**
     * The receiver cast is applied before the body starts, so a receiver of the wrong type fails
     * here. Any kind value not matched below, including values above 28, runs trackNetwork. Kinds
     * 2, 8, 9, 26, 27 and 28 return the body's result; the others return Unit.
     */
    override suspend fun invoke(receiver: Any?): Any? = when (kind) {
        0 -> parseEpg()
        1 -> runOnMainThread(receiver as CoroutineScope)
        2 -> resolveEpisodeStream()
        3 -> fetchResumeSource()
        // 4 (the series grid's favourite toggle) is app.series.SuspendTask.
        5 -> loadCategories()
        6 -> togglePlayerFavorite()
        7 -> recordLanguages()
        8 -> fetchBrowseEntry()
        9 -> openDebridStream()
        10 -> loadMovieFavorite()
        11 -> loadMovieDetails()
        // Each invocation builds a new delegate from the same three slots and passes it kind 12.
        // Its return value is passed back unchanged.
        12 -> app.phone.browse.SuspendTask(payload, accumulator, tag, null, 12).invoke(receiver as CoroutineScope)
        13 -> showItemActions()
        14 -> forwardFlow(receiver as FlowCollector<Any?>)
        15 -> emitItems(receiver as FlowCollector<Any?>)
        16 -> runProducer(receiver as j4.y2_2)
        17 -> invokeWithOwner(receiver)
        18 -> collectChannel(receiver as CoroutineScope)
        19 -> presentPageEvent()
        20 -> runWithProducerScope(receiver as CoroutineScope)
        21 -> runLocked(receiver as CoroutineScope)
        22 -> registerSource()
        23 -> toggleVodFavorite()
        24 -> toggleVodWatched()
        25 -> completeFuture(receiver as CoroutineScope)
        26 -> runWork()
        27 -> loadProgress()
        28 -> resolveChannelLogo()
        else -> trackNetwork(receiver as ProducerScope<Any?>)
    }

    /**
     * The payload Reader is parsed, with each item going through the accumulator function and into
     * the EpgSink in tag. All listed failures are logged here and not rethrown, so the caller
     * always gets Unit.
     */
    private suspend fun parseEpg(): Any {
        try {
            val parser = EpgParser.createParser(payload as Reader)
            EpgParser.parse(parser, accumulator as Function2<Any?, Any?, Any?>, tag as EpgSink)
        } catch (e: OutOfMemoryError) {
            // On an out-of-memory error, memoryManager.release() runs as well, so the parse's
            // buffers can be dropped before returning.
            Log.e("EpgParser", "EPG parsing failed due to memory constraints", e)
            EpgParser.memoryManager.release()
        } catch (e: CancellationException) {
            // This CancellationException is the type that coroutine cancellation uses on the JVM.
            // Catching it here means a cancelled parse ends with a normal Unit return instead of
            // propagating.
            Log.i("EpgParser", "EPG parsing cancelled", e)
        } catch (e: Exception) {
            Log.e("EpgParser", "EPG parsing failed", e)
        }
        return Unit
    }

    private suspend fun runOnMainThread(scope: CoroutineScope): Any {
        val lifecycle = accumulator as Lifecycle
        // Main.immediate runs at once, without redispatching, when the caller is already on the
        // main thread. LifecycleBlock receives the lifecycle, the outer scope and the caller's
        // block together.
        withContext(
            Dispatchers.Main.immediate,
            LifecycleBlock(lifecycle, scope, tag as suspend CoroutineScope.() -> Unit, null)
                as suspend CoroutineScope.() -> Any?
        )
        return Unit
    }

    private suspend fun resolveEpisodeStream(): Any? {
        val helper = payload as SeriesPlaybackHelper
        val source = tag as EpisodeSource
        // The id string from accumulator is resolved with the episode source's extras, link, name
        // and label, plus the helper's activity. The resolver's result is returned as is.
        return helper.resolver.resolve(
            accumulator as String,
            source.extras,
            source.link,
            source.name,
            source.label,
            helper.activity
        )
    }

    private suspend fun fetchResumeSource(): Any {
        val episode = tag as EpisodeRef
        val helper = accumulator as SeriesPlaybackHelper
        try {
            // The season and episode numbers are cast inside the try, so a payload of the wrong
            // shape ends in the catch branch rather than escaping.
            val seasonAndEpisode = payload as Pair<*, *>
            val season = (seasonAndEpisode.first as Number).toInt()
            val episodeNumber = (seasonAndEpisode.second as Number).toInt()
            // Sources load on Dispatchers.IO. The rest of the body resumes on the caller's
            // dispatcher, where the helper and state are updated.
            val sources = withContext(
                Dispatchers.IO,
                SourceLoader(helper, season, episodeNumber, null, 1) as suspend CoroutineScope.() -> List<Any?>
            )
            val state = helper.state
            // The list is cached under the episode key before loading is cleared, so later lookups
            // for this episode can reuse it.
            state.sourceCache[episode.key] = sources
            helper.setLoading(false)
            // When no resume source is picked, the source list is shown for the episode, but with
            // an empty list rather than the fetched sources.
            val resumeSource = state.pickResumeSource(episode, sources)
            if (resumeSource != null) {
                helper.play(resumeSource, episode)
            } else {
                state.showSources(episode, emptyList())
            }
        } catch (e: Exception) {
            // Any failure, including a failed IO load, clears the loading state and shows the
            // empty source list, so the screen never stays in loading.
            Log.e("SeriesDetailActivity", "Resume source fetch failed: " + e.message, e)
            helper.setLoading(false)
            helper.state.showSources(episode, emptyList())
        }
        return Unit
    }

    /**
     * The category list is fetched on IO for the playlist id in accumulator, and the progress
     * dialog is dismissed on both the success and failure paths. The result is then shown only
     * while the fragment is attached.
     */
    private suspend fun loadCategories(): Any {
        val playlistId = accumulator as String
        val progress = tag as Dialog
        val controller = payload as CategorySyncController
        val fragment: Fragment = controller.fragment
        try {
            val repository = controller.repository
            val categories = withContext(
                Dispatchers.IO,
                androidx.lifecycle.q_2(repository, playlistId, null, 4) as suspend CoroutineScope.() -> List<Any?>
            )
            // The dismiss happens before the fragment checks, so the progress dialog closes even
            // when the fragment is gone.
            if (progress.isShowing) {
                progress.dismiss()
            }
            if (fragment.isAdded) {
                // After the fragment's state is saved, committing a DialogFragment throws, so the
                // body returns without showing anything.
                if (fragment.isStateSaved) {
                    return Unit
                }
                if (categories.isEmpty()) {
                    Toast.makeText(
                        fragment.requireContext(),
                        fragment.requireContext().getString(R.string.c_no_categories_found_sync_active),
                        Toast.LENGTH_SHORT
                    ).show()
                    return Unit
                }
                // A true result means the controller has dealt with the categories itself, and no
                // selection dialog is opened.
                if (CategorySyncController.handleCategories(controller, playlistId, categories)) {
                    return Unit
                }
                val dialog = CategorySelectionDialog()
                dialog.playlistId = playlistId
                dialog.categories = categories
                // The dialog's confirm action is a SelectionHandler bound to the same controller,
                // so choices made there go back to it.
                dialog.onConfirm = SelectionHandler(controller, 4)
                dialog.show(fragment.childFragmentManager, "CategorySelectionDialog")
            }
            return Unit
        } catch (e: Exception) {
            if (progress.isShowing) {
                progress.dismiss()
            }
            if (fragment.isAdded) {
                val message = e.message ?: fragment.requireContext().getString(R.string.c_unknown_error)
                // Error messages containing "not been attached yet" only dismiss the dialog and
                // show no toast.
                if (!message.contains("not been attached yet")) {
                    Toast.makeText(
                        fragment.requireContext(),
                        fragment.requireContext().getString(R.string.f_error_detail, message),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            return Unit
        }
    }

    private suspend fun togglePlayerFavorite(): Any {
        val handler = payload as FavoriteHandler
        val screen = handler.screen
        val viewModel = screen.viewModel()
        val streamId = accumulator as String?
        val title = tag as String?
        val sourceKey = handler.session.sourceKey
        val repository = viewModel.repository
        // A null or blank stream id skips the IO call, and the null result then suppresses any
        // overlay message.
        val added = if (streamId != null && !streamId.isBlank()) {
            // IoBlock returns Boolean?. True gives the added message, false gives the removed
            // message, and null shows nothing.
            withContext(
                Dispatchers.IO,
                IoBlock(repository, streamId, title, sourceKey, null, 11) as suspend CoroutineScope.() -> Boolean?
            )
        } else {
            null
        }
        if (added != null) {
            val overlay = screen.overlay
            if (overlay != null) {
                // For example, the title "News" gives "★ ADDED TO FAVORITES · News", and a null
                // title leaves only the prefix.
                val message = if (added) {
                    "\u2605 ADDED TO FAVORITES \u00b7 ".concat(title ?: "")
                } else {
                    "REMOVED FROM FAVORITES"
                }
                overlay.showMessage(message)
            }
        }
        return Unit
    }

    private suspend fun recordLanguages(): Any {
        val languages = tag as List<Any?>
        val streamKey = accumulator as String
        try {
            (payload as PlayerViewModel).languageStore.record(streamKey, languages)
            Log.i("PlayerViewModel", "H4 learned languages for " + streamKey + ": " + languages)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("PlayerViewModel", "H4 language record failed", e)
        }
        return Unit
    }

    private suspend fun fetchBrowseEntry(): Any? {
        val repository = (payload as BrowseFragment).repository
        // Both lookup keys come straight from accumulator and tag, and the result goes back to the
        // caller unchanged.
        return repository.fetchEntry(accumulator as String, tag as String)
    }

    private suspend fun openDebridStream(): Any? {
        val helper = payload as MovieStreamHelper
        val id = accumulator as String
        val title = tag as String
        val providerId = helper.host.session.providerId
        // The id is passed twice, in the second and fifth positions, and the provider id comes
        // from the helper host's session.
        return helper.streams.open("debrid", id, true, title, id, null, null, providerId)
    }

    private suspend fun loadMovieFavorite(): Any {
        val activity = accumulator as MovieDetailActivity
        // Only the lookup runs on IO. The field assignment and button update resume on the
        // caller's dispatcher, in that order, so the button reflects the new value.
        val favorite = withContext(
            Dispatchers.IO,
            BackgroundTask(activity, tag as String, null, 18) as suspend CoroutineScope.() -> Boolean
        )
        activity.isFavorite = favorite
        activity.updateFavoriteButton()
        return Unit
    }

    private suspend fun loadMovieDetails(): Any {
        val binder = tag as MovieDetailBinder
        // imdbId stays null unless a successful result sets it, and the finally block passes
        // whatever it holds to onFinished.
        var imdbId: String? = null
        try {
            // A non-numeric id returns at once, yet the finally block still calls onFinished with
            // null.
            val tmdbId = (accumulator as String).toIntOrNull() ?: return Unit
            val result = withContext(
                Dispatchers.IO,
                BackgroundTask(binder, tmdbId, null, 19) as suspend CoroutineScope.() -> Any?
            )
            if (result is ApiSuccess) {
                val details = result.data as TmdbMovieDetails
                imdbId = details.imdbId
                val castHeader = binder.castHeader
                val castSection = binder.castSection
                val trailer = binder.trailer
                binder.setImdbId(imdbId)
                binder.showHeader()
                binder.setOverview(details.overview)
                binder.setRating(details.voteAverage?.toString())
                // The first four characters are used, so "2019-05-31" becomes "2019".
                binder.setYear(details.releaseDate?.take(4))
                // Runtime is multiplied by 60 before it is formatted, so 95 becomes "5700".
                binder.setRuntime(details.runtime?.let { (it.toInt() * 60).toString() })
                binder.setGenres(
                    details.genres?.joinToString(", ", transform = Transform(9) as (TmdbGenre) -> CharSequence)
                )
                binder.setDirector(
                    details.credits?.crew?.firstOrNull { it.job.equals("Director", ignoreCase = true) }?.name
                )
                binder.setCertification(android.support.v4.media.session.b_2.p(details.releaseDates))
                val cast = details.credits?.cast
                if (!cast.isNullOrEmpty()) {
                    // Only the first five cast entries are submitted, and both cast views are
                    // shown or hidden together.
                    binder.castAdapter.submitList(cast.take(5))
                    castSection.visibility = View.VISIBLE
                    castHeader.visibility = View.VISIBLE
                } else {
                    castSection.visibility = View.GONE
                    castHeader.visibility = View.GONE
                }
                val currentKey = trailer.key
                // A key that is already set is kept. A search is made only when the current key is
                // null or blank.
                if (currentKey == null || currentKey.isBlank()) {
                    // Prefer a YouTube trailer, else any YouTube video.
                    val key = details.videos?.results?.firstOrNull {
                        it.site?.lowercase(Locale.ROOT) == "youtube" && it.type?.lowercase(Locale.ROOT) == "trailer"
                    }?.key ?: details.videos?.results?.firstOrNull {
                        it.site?.lowercase(Locale.ROOT) == "youtube"
                    }?.key
                    if (key != null && !key.isBlank()) {
                        trailer.key = key
                        trailer.update()
                    }
                }
                trailer.update()
                binder.onDetailsLoaded()
                // The follow-up load runs in the activity's lifecycleScope, outside this
                // coroutine, so this body does not wait for it.
                binder.activity.lifecycleScope.launch(
                    block = DetailLoader(binder, tmdbId, null, 1) as suspend CoroutineScope.() -> Unit
                )
            } else if (result is ApiError) {
                // An error result is only logged. imdbId stays null, and onFinished still runs
                // from the finally block.
                Log.e("MovieDetailActivity", "Failed to fetch TMDB details", result.error)
            }
        } catch (e: Exception) {
            Log.e("MovieDetailActivity", "Error fetching details", e)
        } finally {
            binder.onFinished(imdbId)
        }
        return Unit
    }

    // updateFilterCount (kind 12, the phone browse filter sheet's count) is app.phone.browse.SuspendTask.

    private suspend fun showItemActions(): Any {
        // Builds and shows an action sheet for one browse item, with a details row and a favourite
        // row whose label reflects the current state.
        val item = tag as BrowseItem
        val fragment = accumulator as PhoneBrowseFragment
        // Any failure while reading the favourite state counts as not favourite.
        val isFavorite = runCatching {
            fragment.browseRepository.favorites.isFavorite(item.id) as Boolean
        }.getOrDefault(false)
        val title = item.title
        val openDetails = Action(8, fragment, item)
        val toggleFavorite = FavoriteAction(fragment, isFavorite, item)
        val context = fragment.requireContext()
        val inflater = LayoutInflater.from(context)
        val themeContext = fragment.requireContext()
        // The new Configuration copies only fontScale from the current one, and the inflater is
        // themed with AppTheme on top of it.
        val fontScale = themeContext.resources.configuration.fontScale
        val configuration = Configuration()
        configuration.fontScale = fontScale
        val sheetInflater = inflater.cloneInContext(
            ContextThemeWrapper(themeContext.createConfigurationContext(configuration), R.style.AppTheme)
        )
        val view = sheetInflater.inflate(R.layout.sheet_phone_browse_sort, null)
        val sheet = d9.k_2(context)
        sheet.setContentView(view)
        view.findViewById<TextView>(R.id.phone_bsort_title).text = title
        val list = view.findViewById<LinearLayout>(R.id.phone_bsort_list)
        val favoriteLabel = if (isFavorite) R.string.phone_remove_favourite else R.string.phone_favourite
        // Rows keep list order, details first and then the favourite toggle. Each click handler
        // gets its action and the sheet.
        for (entry in listOf(Pair(R.string.phone_details, openDetails), Pair(favoriteLabel, toggleFavorite))) {
            val labelRes = entry.first
            val action = entry.second as () -> Unit
            val row = sheetInflater.inflate(R.layout.item_phone_browse_sort_row, list, false)
            row.findViewById<TextView>(R.id.phone_bsort_label).setText(labelRes)
            // The hint and check views of the shared row layout are hidden, since these rows carry
            // only a label.
            row.findViewById<View>(R.id.phone_bsort_hint).visibility = View.GONE
            row.findViewById<View>(R.id.phone_bsort_check).visibility = View.GONE
            row.setOnClickListener(RowClickListener(action, sheet, 1))
            list.addView(row)
        }
        view.findViewById<View>(R.id.phone_bsort_close).setOnClickListener(CloseClickListener(sheet, 3))
        sheet.show()
        return Unit
    }

    private suspend fun forwardFlow(collector: FlowCollector<Any?>): Any {
        val flow = accumulator as Flow<Any?>
        // The call suspends until the flow completes. Each value passes through a
        // ForwardingCollector built with kind 3, the receiving collector and the tag target.
        flow.collect(ForwardingCollector(3, collector, tag as com.bumptech.glide.f_2) as FlowCollector<Any?>)
        return Unit
    }

    private suspend fun emitItems(collector: FlowCollector<Any?>): Any {
        val owner = tag as androidx.lifecycle.b1_2
        // Items load synchronously from the owner's b field as an ItemSource.
        val items = (owner.b as ItemSource).load() as List<Any?>
        (owner.e as Job).start()
        for (item in items) {
            collector.emit(item)
        }
        return Unit
    }

    private suspend fun runProducer(scope: j4.y2_2): Any {
        (accumulator as Job).invokeOnCompletion(CompletionHandler(scope, 13) as (Throwable?) -> Unit)
        (tag as suspend (j4.y2_2) -> Any?).invoke(scope)
        return Unit
    }

    private suspend fun invokeWithOwner(value: Any?): Any {
        (accumulator as suspend (CallbackOwner, Any?) -> Any?).invoke(tag as CallbackOwner, value)
        return Unit
    }

    private suspend fun collectChannel(scope: CoroutineScope): Any {
        // consumeAsFlow allows a single collection, and the channel is cancelled when that
        // collection ends, so this body must not run twice on one channel.
        val flow = (accumulator as Channel<Any?>).consumeAsFlow()
        flow.collect(ForwardingCollector(5, tag as j4.m1_2, scope) as FlowCollector<Any?>)
        return Unit
    }

    /**
     * Handles one event from payload against the j4.c_2 in accumulator, branching on the event's
     * class. An m0_2 event and a REFRESH j0 are passed to j4.c_2.a. Any other j0 or an h0_2
     * updates the stored pages and load states. A k0_2 only updates load states.
     */
    private suspend fun presentPageEvent(): Any {
        val presenter = accumulator as j4.c_2
        val event = payload as j4.n0_2
        if (event is j4.m0_2) {
            j4.c_2.a(presenter, listOf(j4.d3_2(0, event.a)), 0, 0, false, null, null, (tag as j4.v1_2).c)
        } else if (event is j4.j0 && event.a == j4.e0_2.REFRESH) {
            j4.c_2.a(presenter, event.b, event.c, event.d, true, event.e, event.f, (tag as j4.v1_2).c)
        } else if (event is j4.j0) {
            // When the presenter's j state is true, the coroutine yields once before the pages are
            // changed.
            if ((presenter.j as StateFlow<*>).value as Boolean) {
                yield()
            }
            presenter.c(presenter.d.g(event))
            val loadStates = presenter.e
            loadStates.X(event.e, event.f)
            val source = ((loadStates.d as StateFlow<*>).value as j4.l_2?)?.d
                ?: throw IllegalStateException("PagingDataPresenter.combinedLoadStatesCollection.stateFlow should not hold null CombinedLoadStates after Insert event.")
            val prependEndReached = source.b.a
            val appendEndReached = source.c.a
            val loadType = event.a
            // For example, a PREPEND event arriving once the prepend end is reached gives
            // canLoadMore false, and h is then cleared.
            val canLoadMore = !(loadType == j4.e0_2.PREPEND && prependEndReached ||
                loadType == j4.e0_2.APPEND && appendEndReached)
            // True only when every page in the event has an empty b list. An event with no pages
            // also counts as all empty.
            val pagesEmpty = (event.b as Iterable<Any?>).all { (it as j4.d3_2).b.isEmpty() }
            if (!canLoadMore) {
                presenter.h = false
            } else if (presenter.h || pagesEmpty) {
                val pageStore = presenter.d
                // The range is inclusive. With c = 20 and b = 40, an i of 30 clears h, while an i
                // of 70 passes pageStore.a(70) to the b listener's t.
                if (!pagesEmpty && presenter.i >= pageStore.c && presenter.i <= pageStore.c + pageStore.b) {
                    presenter.h = false
                } else {
                    presenter.b?.t(pageStore.a(presenter.i))
                }
            }
        } else if (event is j4.h0_2) {
            if ((presenter.j as StateFlow<*>).value as Boolean) {
                yield()
            }
            presenter.c(presenter.d.g(event))
            val loadStates = presenter.e
            val stateFlow = loadStates.c as MutableStateFlow<j4.l_2?>
            // The drop event's load type selects which source state is reset.
            val type: j4.e0_2? = event.a
            // Compare-and-set loop: when another writer changes the value between the read and the
            // set, the loop reads again and retries.
            while (true) {
                val current = stateFlow.value
                val sourceStates = current?.d ?: j4.d0_2.d
                val mediatorStates = current?.e
                // The !! throws when the drop event carries no load type.
                val updated = when (type!!.ordinal) {
                    0 -> j4.d0_2.a(sourceStates, 6)
                    1 -> j4.d0_2.a(sourceStates, 5)
                    2 -> j4.d0_2.a(sourceStates, 3)
                    else -> throw NoWhenBranchMatchedException()
                }
                val next = j4.u_2.c(current, updated, mediatorStates)
                // Listeners are called only when the value actually changed and the set succeeded.
                // h is cleared in every case.
                if (current != next) {
                    if (!stateFlow.compareAndSet(current, next)) {
                        continue
                    }
                    for (listener in loadStates.b as Iterable<(j4.l_2?) -> Unit>) {
                        listener(next)
                    }
                }
                presenter.h = false
                break
            }
        } else if (event is j4.k0_2) {
            presenter.e.X(event.a, event.b)
        }
        // The f listeners run after every event type except k0_2.
        if (event is j4.j0 || event is j4.h0_2 || event is j4.m0_2) {
            for (listener in presenter.f as Iterable<() -> Unit>) {
                listener()
            }
        }
        return Unit
    }

    private suspend fun runWithProducerScope(scope: CoroutineScope): Any {
        // The receiving scope and the channel in accumulator are joined into a j4.y2_2, which is
        // the block's only argument.
        val producerScope = j4.y2_2(scope, accumulator as Channel<Any?>)
        (tag as suspend (j4.y2_2) -> Any?).invoke(producerScope)
        return Unit
    }

    private suspend fun runLocked(scope: CoroutineScope): Any {
        val lock = (accumulator as h5.d_2).a as b6.d_2
        // A scope without a Job throws IllegalStateException before the lock is touched.
        val job = scope.coroutineContext[Job]
            ?: throw IllegalStateException("Internal error. coroutineScope should've created a job.")
        // When lock.y(job) returns false, the block is skipped and t is never called.
        if (!(lock.y(job) as Boolean)) {
            return Unit
        }
        try {
            (tag as suspend () -> Any?).invoke()
        } finally {
            // Runs in finally, so t(job) follows the block even when it throws or is cancelled.
            lock.t(job)
        }
        return Unit
    }

    private suspend fun registerSource(): Any {
        (payload as o4.a_2).a.c(accumulator as Uri, tag as InputEvent)
        return Unit
    }

    private suspend fun toggleVodFavorite(): Any {
        val fragment = accumulator as VodDetailFragment
        val streamId = tag as String
        // runCatching swallows every failure here, cancellation included. The fragment's own
        // isFavorite is not updated in this body.
        runCatching {
            if (fragment.isFavorite) {
                fragment.repository.removeFavorite(streamId)
            } else {
                val repository = fragment.repository
                val title = fragment.movieTitle()
                val cover = ImageUrls.normalize(fragment.movie.cover)
                // New favourites are stored with the type "vod", and the cover is normalised
                // before saving.
                repository.addFavorite(streamId, "vod", title, cover)
            }
        }
        return Unit
    }

    private suspend fun toggleVodWatched(): Any {
        val streamId = tag as String
        val fragment = accumulator as VodDetailFragment
        // A null playlist id is replaced by an empty string, so the key is still built.
        val key = WatchKeys.movieKey(fragment.playlistId() ?: "", fragment.movieTitle(), fragment.streamKey())
        // When no stored row exists, a fresh unwatched MOVIE entity is built for this key, stamped
        // with the current time.
        val entity = fragment.watchedStateRepository.find(key) ?: WatchedStateEntity(
            key, "MOVIE", "xtream", false, 0L, 0L, null, System.currentTimeMillis(), null, null,
            fragment.movieTitle(), fragment.streamKey(), null, null, streamId
        )
        // The new state is the opposite of the fragment's current isWatched, not of the stored
        // entity's state.
        fragment.watchedStateRepository.setWatched(entity, !fragment.isWatched, System.currentTimeMillis())
        // The sync mark follows the local write, so it only runs when setWatched did not throw.
        WatchedSync(fragment.requireContext()).markChanged(streamId)
        return Unit
    }

    private suspend fun completeFuture(scope: CoroutineScope): Any {
        val completer = tag as CallbackToFutureAdapter.Completer<Any?>
        try {
            // The block's result goes to the completer. Cancellation marks the future cancelled,
            // and any other throwable fails it, so nothing escapes this body.
            completer.set((accumulator as suspend CoroutineScope.() -> Any?).invoke(scope))
        } catch (e: CancellationException) {
            completer.setCancelled()
        } catch (e: Throwable) {
            completer.setException(e)
        }
        return Unit
    }

    private suspend fun runWork(): Any? {
        val worker = accumulator as p5.v_2
        val wrapper = payload as q5.g0_2
        val spec = wrapper.a_3
        // Expedited work below API 31 runs its foreground setup on the main thread first.
        if (spec.q && Build.VERSION.SDK_INT < 31) {
            // withContext suspends until this block finishes, so the log line and the worker start
            // come after it.
            withContext(
                wrapper.d.d.asCoroutineDispatcher(),
                wl.k0_2(worker, spec, tag as y5.n_2, wrapper.b, null, 3) as suspend CoroutineScope.() -> Any?
            )
        }
        p5.w_2.e().a(q5.i0_2.a, "Starting work for " + spec.c)
        // Returns the value of q5.i0_2.a, called with the worker's c() result and the worker
        // itself.
        return q5.i0_2.a(worker.c(), worker)
    }

    private suspend fun loadProgress(): Any? {
        val viewModel = accumulator as HomeViewModel
        val item = tag as ContinueWatchingItem
        return runCatching {
            val dao = viewModel.progressDao()
            val contentId = item.contentId
            // The query runs through Room's DBUtil.performSuspending, with the two flags passed as
            // true and false.
            val entry = DBUtil.performSuspending(
                dao.database,
                true,
                false,
                Query(contentId, 8) as (SQLiteConnection) -> ProgressEntry?
            )
            // Returns null when no entry exists for the content id, and getOrNull also turns any
            // failure into null.
            entry?.progress
        }.getOrNull()
    }

    private suspend fun resolveChannelLogo(): Any {
        val loader = tag as RecentChannelsLoader
        val item = accumulator as RecentLiveChannelItem
        val logo = item.channelLogo
        // Any non-blank logo starting with "http", which includes https, is kept as is.
        if (logo != null && !logo.isBlank() && logo.startsWith("http")) {
            return item
        }
        // A missing server URL becomes an empty base. For example, an icon "logos/a.png" would
        // then be resolved against "".
        val baseUrl = loader.accounts.serverUrl() ?: ""
        val stream = loader.repository.streams.findStream(item.channelId) as XtreamStream?
        if (stream != null) {
            // Only the logo field changes, in a copy of the item. When the stream is not found,
            // the original item is returned, even with a blank logo.
            return item.copy(channelLogo = toAbsoluteUrl(stream.stream_icon, ContentType.LIVE_TV, baseUrl))
        }
        return item
    }

    private suspend fun trackNetwork(scope: ProducerScope<Any?>): Any {
        val constraints = accumulator as p5.f_2
        // A request from constraints.a() is used when present. Otherwise one is built from the
        // network type, and NOT_REQUIRED gives no request.
        val request: NetworkRequest? = constraints.a() ?: run {
            val networkType = constraints.a
            if (networkType == p5.x_2.NOT_REQUIRED) {
                null
            } else {
                var builder = NetworkRequest.Builder().addCapability(12)
                    .addCapability(16).removeCapability(15).removeCapability(13)
                // On API 30 and above, the TEMPORARILY_UNMETERED type adds its capability to the
                // base builder and builds at once, skipping the ordinal cases.
                if (Build.VERSION.SDK_INT >= 30 && networkType == p5.x_2.TEMPORARILY_UNMETERED) {
                    builder.addCapability(25).build()
                } else {
                    // Ordinals 2, 3 and 4 each add one extra requirement to the base builder.
                    // Other ordinals build the base request unchanged.
                    when (networkType.ordinal) {
                        2 -> builder = builder.addCapability(11)
                        3 -> builder = builder.addCapability(18)
                        4 -> builder = builder.addTransportType(0)
                    }
                    builder.build()
                }
            }
        }
        if (request == null) {
            // With no request, the channel is closed and no network callback is registered.
            scope.close()
            return Unit
        }
        val controller = tag as t5.d_2
        // This job is launched in the producer scope and handed to the listener together with the
        // scope.
        val timeoutJob = scope.launch(
            block = j4.x2_2(controller, scope, null, 11) as suspend CoroutineScope.() -> Unit
        )
        val onState = StateListener(26, timeoutJob, scope)
        val unregister: Any
        if (Build.VERSION.SDK_INT >= 30) {
            val sharedCallback = t5.g_2.a
            val connectivityManager: ConnectivityManager = controller.a
            // The request map is shared across all callers, so it is read and changed only while
            // holding t5.g_2.b.
            synchronized(t5.g_2.b) {
                val requests = t5.g_2.c as MutableMap<Any?, Any?>
                val wasEmpty = requests.isEmpty()
                requests[onState] = request
                // The first request in an empty map registers the shared default-network callback.
                // Later ones reuse it.
                if (wasEmpty) {
                    p5.w_2.e().a(t5.i.a, "NetworkRequestConstraintController register shared callback")
                    connectivityManager.registerDefaultNetworkCallback(sharedCallback)
                } else if (t5.g_2.e && t5.g_2.f != null) {
                    p5.w_2.e().a(t5.i.a, "NetworkRequestConstraintController send initial capabilities")
                    val capabilities = t5.g_2.d
                    val blocked = t5.g_2.f!!
                    onState.invoke(
                        if (!blocked && request.canBeSatisfiedBy(capabilities)) t5.a_2.a else t5.b_2(7)
                    )
                }
            }
            unregister = Action(20, onState, connectivityManager)
        } else {
            val connectivityManager: ConnectivityManager = controller.a
            val callback = NetworkStateCallback(onState)
            val registered = Ref.BooleanRef()
            try {
                p5.w_2.e().a(t5.i.a, "NetworkRequestConstraintController register callback")
                // Below API 30, each request gets its own callback, and registered becomes true
                // only once registration succeeds.
                connectivityManager.registerNetworkCallback(request, callback)
                registered.element = true
            } catch (e: RuntimeException) {
                // The exception is matched by class-name suffix. Any other RuntimeException is
                // rethrown, while this one is logged and reported to the listener as t5.b_2(7).
                if (!e.javaClass.name.endsWith("TooManyRequestsException")) {
                    throw e
                }
                p5.w_2.e().b(t5.i.a, "NetworkRequestConstraintController couldn't register callback", e)
                onState.invoke(t5.b_2(7))
            }
            // The registered flag travels with the cleanup object, which can therefore tell
            // whether a callback was actually registered.
            unregister = CleanupAction(registered, connectivityManager, callback, 2)
        }
        // Suspends until the channel is closed or the scope is cancelled, then runs the v0_2
        // wrapper built around the cleanup object.
        scope.awaitClose(androidx.lifecycle.v0_2(unregister, 26) as () -> Unit)
        return Unit
    }
}
