/*
 * Turns a constructor-chosen kind number into one of many unrelated single-argument callbacks, so
 * one class can act as click handler, observer, sameness predicate or string builder. The
 * constructor stores a target object and a kind. Each invoke casts the target and the argument to
 * the types that kind expects and runs that branch. Side-effect branches return Unit, while kinds
 * 8, 15, 17, 18 and 22 to 27 return the computed value to the caller. A target or argument of the
 * wrong type for its kind fails with a cast exception rather than being skipped.
 */
package app.dispatch

import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import androidx.datastore.preferences.protobuf.j1_2
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.catalog.VodItem
import app.content.DebridContentItem
import app.debrid.DebridMoviesFragment
import app.discover.DiscoverFragment
import app.ui2.DiscoverScreenHolder
import app.ui2.SearchBar
import app.episodes.EpisodeItem
import app.images.IconUrls
import app.license.ActionCallback
import app.dispatch2.LicenseManager
import app.navigation.SectionNavigator
import app.overlay.LoadingOverlay
import app.player.EpisodeClickHandler
import app.player.PlaybackController
import app.player.PlaybackSource
import app.player.PlayerAction
import app.player.PlayerHost
import app.player.PlayerUiState
import app.player.SourceType
import app.player.StreamTarget
import app.text.NameFormatter
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbImageUrl
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovie
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import com.renvalor.debridxtreamiptv.data.model.toLiveStreamUrl
import com.renvalor.debridxtreamiptv.ui.debrid.seeall.DebridSeeAllActivity
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import app.cache.m2_2
import q0.n0_2

/** Item-click / observer adapters. Each carries a single call target and forwards the one argument. */
class ActionDispatcher(
    val target: Any,
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * The secondary form keeps only the job as target and fixes kind 3; the handle argument is not
     * stored.
     */
    constructor(job: cm.d_2, handle: cm.c_2) : this(job, 3)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (kind) {
        // When a search section is chosen, z().U() runs first and then the section string opens
        // through the navigator; kind 20 does the same for the discover screen.
        0 -> { val fragment = target as SearchFragment; val section = p1 as String
                fragment.z().U()
                SectionNavigator.open(fragment, section, ActionCallback(11))
                Unit
        }
        // 1 (the licence document created) is app.dispatch2.LicenseDocSuccessListener.
        3 -> { (target as cm.d_2).i(null); Unit }
        4 -> { val host = target as PlayerHost; val t = p1 as StreamTarget; host.playbackController().select(t); Unit }
        // A category without an id is ignored, so the action only ever receives a non-null id.
        5 -> { val action = target as PlayerAction; val c = p1 as XtreamCategory; c.category_id?.let { action.invoke(it) }; Unit }
        6 -> { val source = target as PlaybackSource; val ch = p1 as XtreamStream; val player = source.parent.player
                val sid = ch.stream_id
                // A channel with no stream id changes nothing, because every step below needs the
                // id.
                if (sid != null) {
                    val st = player.playbackState
                    // A session server override wins over the stored credentials' server, and the
                    // same server is later passed to selectChannel so the URL and the view model
                    // agree.
                    val server = st.serverOverride ?: player.credentials().serverUrl().orEmpty()
                    val url = ch.toLiveStreamUrl(server, player.credentials().username().orEmpty(), player.credentials().password().orEmpty())
                    PlaybackController.load(player.playbackController(), url)
                    // State is updated after the load call, so currentId, streamUrl and the icon
                    // describe the channel now playing.
                    st.currentId = sid
                    st.streamUrl = url
                    st.iconUrl = IconUrls.normalize(ch.stream_icon)
                    // The EPG lookup falls back to the stream id when the channel carries no EPG
                    // channel id; loadEpg below uses the same fallback.
                    st.epgChannelId = ch.epg_channel_id ?: sid
                    player.showTitle(ch.name)
                    val actionBar = player.toolbarActionBar()
                    if (actionBar != null) {
                        val name = ch.name
                        val wrapper = actionBar.i as m2_2
                        // g is set to true before the bit test below, so whenever the title bit is
                        // set, the root view call also runs.
                        wrapper.g = true
                        val toolbar = wrapper.a
                        wrapper.h = name
                        // Title display option bit
                        if ((wrapper.b and 8) != 0) {
                            toolbar.setTitle(name)
                            if (wrapper.g) {
                                n0_2.o(toolbar.rootView, name)
                            }
                        }
                    }
                    // Keeps the category that the UI state currently shows and records the new
                    // channel id and server.
                    player.playerViewModel().selectChannel((player.playerViewModel().stateHolder.flow.j() as PlayerUiState).categoryId, sid, server, null)
                    player.playerViewModel().loadEpg(ch.epg_channel_id ?: sid, sid)
                    player.playerViewModel().refreshProgram(null, false)
                }
                Unit
        }
        7 -> { val handler = target as EpisodeClickHandler; val episode = p1 as EpisodeItem
                val player = handler.player
                // Auto-advance and the episode panel are stopped before either path, so a manual
                // pick is never followed by a pending automatic one.
                player.autoNextTimer.cancel()
                player.episodePanel().hide()
                val state = handler.state
                // Debrid sources play in place through the view model; other sources go through
                // the handler's own episode opening.
                if (state.sourceType == SourceType.DEBRID) {
                    state.currentId = episode.id
                    state.episodeNumber = episode.number
                    state.episodeTitle = episode.title
                    state.debridEpisode = true
                    // A missing season defaults to 1, a missing display title falls back to the
                    // episode title, and a cover override wins over the stored cover.
                    player.playerViewModel().playEpisode(
                        player.contentKey(),
                        state.seasonNumber ?: 1,
                        episode.number,
                        state.displayTitle ?: episode.title,
                        state.coverOverride ?: state.cover,
                        player.startPosition(),
                    )
                } else {
                    handler.openEpisode(episode)
                }
                Unit
        }
        // Visibility 8 is View.GONE, and onHidden runs only after the overlay is already hidden.
        9 -> { val overlay = target as LoadingOverlay; overlay.setLoading(false); overlay.view.setVisibility(8); overlay.onHidden.invoke(); Unit }
        // When no snapshot arrives or its b() check is false, a document marked waiting, with the
        // current time in milliseconds, is written; otherwise nothing is written.
        10 -> { val doc = target as ec.e_2; val snapshot = p1 as ec.g_2?
                if (snapshot == null || !snapshot.b()) doc.d(mapOf("status" to "waiting", "createdAt" to System.currentTimeMillis()), ec.a0_2.c)
                Unit
        }
        12 -> { ((target as androidx.lifecycle.b1_2).c as wl.y0_2).c(null); Unit }
        13 -> { (target as j4.y2_2).close(null); Unit }
        14 -> { val footer = target as hg.j_2; val observable = footer.a_3; val states = p1 as j4.l_2
                val loadState = states.c
                // Nothing happens while the load state is unchanged, and the stored state e is
                // replaced only after the comparison, so x() sees both the old and the new state.
                if (footer.e as j4.c0_2 != loadState) {
                    val hadItem = hg.j_2.x(footer.e as j4.c0_2)
                    val hasItem = hg.j_2.x(loadState)
                    // One row at position 0 is removed, inserted or refreshed depending on whether
                    // x() held before and after; when it holds for neither, only the stored state
                    // changes.
                    if (hadItem && !hasItem) observable.f(0, 1)
                    else if (hasItem && !hadItem) observable.e(0, 1)
                    else if (hadItem && hasItem) footer.g(0)
                    footer.e = loadState
                }
                Unit
        }
        15 -> { val projection = p1 as hj.y_2; val variance = projection.a; val type = projection.b
                // A null variance renders as a star; otherwise ordinals 0, 1 and 2 give the bare
                // type, an in prefix and an out prefix, so ordinal 2 with type String gives out
                // String.
                if (variance == null) "*" else {
                    val typeString = (type as? kotlin.jvm.internal.b0_2)?.d(true) ?: type.toString()
                    when (variance.ordinal) {
                        0 -> typeString
                        1 -> "in $typeString"
                        2 -> "out $typeString"
                        else -> throw j1_2(0)
                    }
                }
        }
        16 -> { val activity = target as DebridSeeAllActivity; val item = p1 as VodItem
                // Items whose type ya.b_2.A accepts open the series screen flagged as debrid; all
                // others open the movie screen with category id debrid.
                if (!ya.b_2.A(item.type)) {
                    activity.startActivity(Intent(activity, MovieDetailActivity::class.java).apply {
                        putExtra("MOVIE_ID", item.id); putExtra("MOVIE_NAME", item.title); putExtra("MOVIE_ICON", item.posterUrl)
                        putExtra("MOVIE_BACKDROP", item.backdropUrl); putExtra("MOVIE_YEAR", item.year); putExtra("MOVIE_RATING", item.rating)
                        putExtra("MOVIE_CATEGORY_ID", "debrid")
                        // The row title is forwarded as SOURCE_RAIL only when the launching intent
                        // carries a non-blank one.
                        activity.intent.getStringExtra("EXTRA_ROW_TITLE")
                            ?.takeIf { it.isNotBlank() }?.let { putExtra("SOURCE_RAIL", it) }
                    })
                } else activity.startActivity(Intent(activity, SeriesDetailActivity::class.java).apply {
                    putExtra("SERIES_ID", item.id); putExtra("SERIES_NAME", item.title); putExtra("SERIES_COVER", item.posterUrl); putExtra("IS_DEBRID", true)
                })
                Unit
        }
        // Kind 17 formats the wrapped function's string through NameFormatter, and kind 18 returns
        // it unchanged; both need the function to return a String.
        17 -> { val label = target as (Any?) -> Any?; NameFormatter.format(label.invoke(p1) as String) }
        18 -> (target as (Any?) -> Any?).invoke(p1) as String
        19 -> { val holder = target as DiscoverScreenHolder; val it = p1 as DebridContentItem
                holder.controller.select(it)
                Unit
        }
        20 -> { val fragment = target as DiscoverFragment; val section = p1 as String
                fragment.z().U()
                SectionNavigator.open(fragment, section, ActionCallback(11))
                Unit
        }
        21 -> { val bar = target as SearchBar; val typed = p1 as String
                // Input is cut to 32 characters before the refresh, so a 40-character string keeps
                // its first 32.
                bar.typedText = typed.take(32); bar.refresh()
                Unit
        }
        25 -> (target as rl.h_2).i(p1 as Int)
        27 -> (target as RecyclerView).getChildAt(p1 as Int)
        8 -> (target as GridLayoutManager).a0.k(p1 as Int) == 3
        11 -> { val presenter = target as com.bumptech.glide.f_2; val loadStates = p1 as j4.l_2
                val stateFlow = presenter.f as wl.l1_2
                val pending = presenter.o as b9.f_2
                // When the flag is false, each listener is called at once on the current thread in
                // list order; when it is true, delivery is posted to the main handler.
                if (!(stateFlow.j() as Boolean)) {
                    for (listener in presenter.l as CopyOnWriteArrayList<(Any?) -> Any?>) {
                        listener.invoke(loadStates)
                    }
                } else {
                    val mainHandler = (presenter.n as Lazy<Handler>).value
                    // The pending runnable is removed before the new states are stored and posted,
                    // so several updates that arrive before it runs collapse into one delivery of
                    // the latest states.
                    mainHandler.removeCallbacks(pending)
                    (pending.b as AtomicReference<Any?>).set(loadStates)
                    mainHandler.post(pending)
                }
                Unit
        }
        // Kinds 22 and 23 are sameness predicates that compare only the content id or the channel
        // id and ignore every other field.
        22 -> { val current = target as ContinueWatchingItem; val other = p1 as ContinueWatchingItem; other.contentId == current.contentId }
        23 -> { val current = target as RecentLiveChannelItem; val other = p1 as RecentLiveChannelItem; other.channelId == current.channelId }
        // When the collection itself appears as an element, a fixed label is printed instead,
        // which keeps a self-containing collection from recursing forever.
        24 -> if (p1 === target as oi.a_2) "(this Collection)" else p1.toString()
        26 -> rl.m_2.Q0(target as CharSequence, p1 as gj.f_2)
        // Stores the argument in field h and returns only Unit.
        28 -> { (target as bh.a2_2).h = p1 as g5.a_2; Unit }
        else -> { val callback = target as (Any?) -> Any?; callback.invoke(t4.a_2(p1 as f5.c_2)); Unit }
    }
}
