/*
 * Routes values from several detail-screen flows into the fragment's state and views, choosing a
 * branch by the fixed kind given at construction. Most branches build a new detailState with copy
 * and then call detail.bindDetail, so the state is replaced as a whole and never changed in place;
 * kinds 1 and 3 instead set progressMap or isRefreshing and call refreshDetailState. Each branch
 * casts the value without checking it, so a collector must only collect a flow whose element type
 * matches its kind, or emit throws ClassCastException. Kind 4 turns player events into playback,
 * leaving the screen or a toast, and kind 7 switches the episode-info area between a skeleton, an
 * error panel and loaded data. Any kind not listed treats the value as a FilterState and drives
 * the stream-picker bottom sheet held on fragment.dimensions.value.
 */
package app.phone.detail

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import browse.DismissListener
import com.debridxtream.tv.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renvalor.debridxtreamiptv.data.model.ContentType
import app.dispatch.ClickDispatcher
import episodes.CategoryGroup
import episodes.EpisodeEvent
import episodes.EpisodeFailed
import episodes.EpisodeLoaded
import episodes.EpisodeLoading
import episodes.EpisodePlay
import episodes.ExitEvent
import episodes.PlayerEvent
import episodes.UnavailableEvent
import host.PlayerHost
import kotlinx.coroutines.flow.FlowCollector
import app.player.PlaybackHelper
import provider.resolve
import query.EpisodeIdPair
import series.FilterState
import series.SeriesSeason

/**
 * Collects one of the detail screen's flows into [fragment]; [kind] selects
 * which flow this collector handles.
 */
class PhoneDetailEmitter(val fragment: DetailFragment2, val kind: Int) : FlowCollector<Any?> {
    /**
     * The branch is chosen only by kind, never by the value's type. Every branch except kind 2
     * touches views or fragment state, so this collector must run on the main thread.
     */
    override suspend fun emit(value: Any?) {
            when (kind) {
                // Kind 2 passes the PlayerHost to the loader read from fragment.imageLoader on
                // each emission.
                2 -> {
                    val cast = (value as PlayerHost)
                    val cast2 = fragment.imageLoader.value
                    cast2.load(cast)
                    Unit
                }
                else -> when (kind) {
                    1 -> {
                        // The new map replaces the old one entirely, and refreshDetailState
                        // recomputes the screen from it.
                        fragment.progressMap = (value as Map<*, *>)
                        fragment.refreshDetailState()
                    }
                    // A null count skips the let, so favoriteCount and the bound views keep their
                    // previous values.
                    6 -> (value as Int?)?.let { total ->
                        fragment.detailState = fragment.detailState.copy(favoriteCount = total)
                        fragment.detail.bindDetail(fragment.detailState)
                    }
                    0 -> (value as List<EpisodeIdPair>).let { groups ->
                        val byId = groups.associate { it.seasonId to it.episodeCount }
                        fragment.detailState = run {
                            fragment.detailState.copy(seasons = fragment.detailState.seasons.map { season -> season.copy(episodeCount = byId[season.id] ?: season.episodeCount) })
                        }
                        fragment.detail.bindDetail(fragment.detailState)
                    }
                    // The when is a statement, so any PlayerEvent subtype not listed here does
                    // nothing.
                    4 -> (value as PlayerEvent).let { event ->
                        when (event) {
                            is EpisodePlay -> {
                                // The title is read from the current detailState, so it shows the
                                // loaded name if an EpisodeLoaded event has already arrived.
                                val intent = PlaybackHelper.buildPlayerIntent(requireContext = fragment.requireContext(), streamId = event.streamId, containerExtension = event.containerExtension, contentType = ContentType.EPISODE, contentTitle = fragment.detailState.title, seriesId = event.seriesId, category = event.category, language = event.language, streamNumber = event.streamNumber, resumePositionMs = event.resumePositionMs, isLive = event.isLive)
                                // Cover the screen with the "opening" overlay while the
                                // player starts; it is added only once.
                                val root = fragment.view
                                // If fragment.view is null or is not a ViewGroup, no overlay is
                                // added, but the player activity still starts.
                                if (root is ViewGroup) {
                                    if (root.findViewById<View>(R.id.phone_opening_overlay) == null) {
                                        // Inflate with the app theme, keeping only the current font scale.
                                        val inflater = fragment.layoutInflater
                                        val context = fragment.requireContext()
                                        val fontScale = context.resources.configuration.fontScale
                                        val configuration = Configuration()
                                        configuration.fontScale = fontScale
                                        // Because root is passed with attachToRoot false, the
                                        // overlay gets layout params for root. It is then attached
                                        // by hand on the next line.
                                        val overlay = inflater.cloneInContext(ContextThemeWrapper(context.createConfigurationContext(configuration), R.style.AppTheme))
                                            .inflate(R.layout.view_phone_opening, root, false)
                                        root.addView(overlay)
                                    }
                                }
                                // The overlay is added before the activity starts, and nothing
                                // here removes it afterwards.
                                fragment.startActivity(intent)
                            }
                            is ExitEvent -> fragment.parentFragmentManager.popBackStack()
                            is UnavailableEvent -> Toast.makeText(fragment.requireContext(), "Episode not available in this category", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Kind 5 replaces the whole season list, so any counts already applied by kind
                    // 0 are reset to zero. Counts only survive if kind 0 emits after this.
                    5 -> (value as List<SeriesSeason>).let { models ->
                        fragment.detailState = run {
                            // Seasons start with zero counts; the counts flow fills them in.
                            fragment.detailState.copy(seasons = models.map { SeasonUiModel(it.seasonNumber, 0, 0) })
                        }
                        // The views are rebound at once, so the seasons show with zero counts
                        // until the counts flow emits.
                        fragment.detail.bindDetail(fragment.detailState)
                    }
                    3 -> {
                        // Only EpisodeLoading sets isRefreshing to true; every other episode
                        // event sets it to false.
                        fragment.isRefreshing = (value as EpisodeEvent) is EpisodeLoading
                        // refreshDetailState picks up the new isRefreshing flag.
                        fragment.refreshDetailState()
                    }
                    // Kind 7 receives the same EpisodeEvent type as kind 3 but rebuilds the
                    // episode-info views instead of setting a flag.
                    7 -> when (val event = value as EpisodeEvent) {
                        is EpisodeLoading -> {
                            val body = fragment.detail.host.findViewById<LinearLayout>(R.id.phone_dt_state)
                            // The container is cleared first, so repeated loading events leave
                            // exactly one skeleton.
                            body.removeAllViews()
                            body.visibility = View.VISIBLE
                            // The skeleton is inflated through detail.third without attaching and
                            // then added to the container.
                            fragment.detail.third.inflate(R.layout.item_phone_detail_skeleton, body, false).also(body::addView)
                            Unit
                        }
                        is EpisodeFailed -> {
                            // The views are bound from the current state first, and the edits
                            // below are applied afterwards, so they sit on top of whatever
                            // bindDetail set.
                            fragment.detail.bindDetail(fragment.detailState)
                            val host = fragment.detail.host as View
                            host.findViewById<LinearLayout>(R.id.phone_dt_state).also { body ->
                                body.removeAllViews()
                                body.visibility = View.GONE
                            }
                            host.findViewById<TextView>(R.id.phone_dt_facts).also { fact ->
                                fact.setText(R.string.phone_details_unavailable)
                                // The amber colour is resolved against detail.context.
                                ContextCompat.getColor(fragment.detail.context, R.color.phone_amber).also(fact::setTextColor)
                            }
                            val rails = host.findViewById<LinearLayout>(R.id.phone_dt_rails)
                            fragment.detail.third.inflate(R.layout.item_phone_error_panel, rails, false).also { panel ->
                                panel.findViewById<TextView>(R.id.phone_error_body).setText(R.string.phone_details_failed_body)
                                // The retry view and the play-anyway view get DetailClickListener
                                // instances with codes 2 and 3.
                                panel.findViewById<View>(R.id.phone_error_retry).setOnClickListener(DetailClickListener(fragment.detail, 2))
                                val use = panel.findViewById<TextView>(R.id.phone_error_cached)
                                use.setText(R.string.phone_play_anyway)
                                use.setOnClickListener(DetailClickListener(fragment.detail, 3))
                                // The rails are cleared only after the panel has been inflated and
                                // wired, so the panel ends up as their only child.
                                rails.removeAllViews()
                                rails.addView(panel)
                            }
                        }
                        is EpisodeLoaded -> event.let { body ->
                            val info = body.info
                            // Non-blank loaded values replace the current ones.
                            fragment.detailState = run {
                                    val raw = fragment.detailState
                                    // Each loaded field replaces the old one only if it is
                                    // non-null and non-blank. The year is the first four
                                    // characters of releaseDate: "2019-05-01" gives "2019", while
                                    // "" gives a blank string, so the old year stays. Only the
                                    // first backdrop path is used, and an empty list keeps the old
                                    // backdrop.
                                    fragment.detailState.copy(title = info.name?.takeIf(String::isNotBlank) ?: raw.title, plot = info.plot?.takeIf(String::isNotBlank) ?: raw.plot, posterUrl = info.cover?.takeIf(String::isNotBlank) ?: raw.posterUrl, backdropUrl = info.backdropPath.firstOrNull()?.takeIf(String::isNotBlank) ?: raw.backdropUrl, genre = info.genre?.takeIf(String::isNotBlank) ?: raw.genre, director = info.director?.takeIf(String::isNotBlank) ?: raw.director, year = info.releaseDate?.take(4)?.takeIf(String::isNotBlank) ?: raw.year, cast = info.cast?.takeIf(String::isNotBlank) ?: raw.cast)
                                }
                            // Rebinding here shows the merged values.
                            fragment.detail.bindDetail(fragment.detailState)
                        }
                    }
                    else -> (value as FilterState).let { filter ->
                        if (!filter.visible) {
                            // When the filter is hidden, any open sheet is dismissed and the
                            // reference is dropped, so the next visible state creates a new sheet.
                            val holder = fragment.dimensions.value
                            // Dismissing fires the dismiss listener that was attached when the
                            // sheet was created. If there is no sheet, the safe call does nothing.
                            holder.sheet?.dismiss()
                            holder.sheet = null
                        } else {
                            with(fragment.dimensions.value) {
                                // Inside with, fragment now refers to the holder's own fragment
                                // property and shadows the emitter's fragment.
                                val fragment = this.fragment
                                val err = filter.error
                                // root is the filter's loading flag, kept separate from resolving,
                                // which is set while a single stream is being opened.
                                val root = filter.loading
                                val resolving = filter.resolvingStreamId
                                var sheet = this.sheet
                                // The sheet is created and shown only once; later visible states
                                // reuse it and only rebind its content.
                                if (sheet == null) {
                                    sheet = BottomSheetDialog(fragment.requireContext())
                                    val inflater = fragment.layoutInflater
                                    val context = fragment.requireContext()
                                    val fontScale = context.resources.configuration.fontScale
                                    val configuration = Configuration()
                                    configuration.fontScale = fontScale
                                    sheet.setContentView(inflater.cloneInContext(ContextThemeWrapper(context.createConfigurationContext(configuration), R.style.AppTheme))
                                        .inflate(R.layout.sheet_phone_streams, null))
                                    // The dismiss listener gets this holder and code 1.
                                    sheet.setOnDismissListener(DismissListener(this, 1))
                                    sheet.show()
                                    this.sheet = sheet
                                }
                                val rootView = sheet.findViewById<View>(R.id.phone_streams_root)
                                // If the dialog's content has no view with this id, none of the
                                // rebinding below happens.
                                if (rootView != null) {
                                    val loading = resolving != null
                                    rootView.findViewById<TextView>(R.id.phone_streams_title).text = filter.episodeLabel
                                    // The spinner shows if either flag is set: loading groups, or
                                    // resolving a stream, or both. It hides only when both are
                                    // off.
                                    rootView.findViewById<View>(R.id.phone_streams_loading).visibility = if (root || loading) View.VISIBLE else View.GONE
                                    // The label prefers the opening text whenever a stream is
                                    // resolving, even if groups are also loading.
                                    rootView.findViewById<TextView?>(R.id.phone_streams_loading_label)?.setText(if (loading) R.string.phone_opening_stream else R.string.phone_finding_streams)
                                    rootView.findViewById<TextView>(R.id.phone_streams_error).also { tv ->
                                        tv.text = err ?: ""
                                        // An error is shown only when it is non-blank and groups
                                        // are not loading; otherwise it is hidden even if it is
                                        // set.
                                        tv.visibility = if (!err.isNullOrBlank() && !root) View.VISIBLE else View.GONE
                                    }
                                    val rows = rootView.findViewById<LinearLayout>(R.id.phone_streams_list)
                                    // The rows are rebuilt from scratch on every emission, so the
                                    // list always reflects the latest FilterState.
                                    rows.removeAllViews()
                                    val inflater = fragment.layoutInflater
                                    val context = fragment.requireContext()
                                    val fontScale = context.resources.configuration.fontScale
                                    val configuration = Configuration()
                                    configuration.fontScale = fontScale
                                    val rowInflater = inflater.cloneInContext(ContextThemeWrapper(context.createConfigurationContext(configuration), R.style.AppTheme))
                                    // The streams of all filtered groups are flattened into one
                                    // list, keeping the group order and the order within each
                                    // group.
                                    val flat = filter.filteredGroups().flatMap(CategoryGroup::streams)
                                    for (stream in flat) {
                                        val row = rowInflater.inflate(R.layout.item_phone_source, rows, false)
                                        val id = stream.id
                                        row.findViewById<TextView>(R.id.phone_srow_quality).text = stream.quality.label
                                        row.findViewById<TextView>(R.id.phone_srow_size).text = stream.size
                                        row.findViewById<TextView>(R.id.phone_srow_name).text = stream.name
                                        // Provider names followed by the hoster names, joined "A · B".
                                        row.findViewById<TextView>(R.id.phone_srow_provider).text = (stream.providerKey.resolve() + stream.hosters.map { it.name }).joinToString(" · ")
                                        // While a stream resolves, its row reads "opening" and
                                        // every other row dims and stops taking clicks.
                                        val stateTag = row.findViewById<TextView>(R.id.phone_srow_state)
                                        // Only the row whose id equals resolving shows the state
                                        // tag. When resolving is null, no row shows it.
                                        stateTag.visibility = if (resolving == id) View.VISIBLE else View.GONE
                                        if (stateTag.visibility == View.VISIBLE) {
                                            stateTag.setText(R.string.phone_opening_stream)
                                            ContextCompat.getColor(fragment.requireContext(), R.color.phone_cyan).also(stateTag::setTextColor)
                                        }
                                        // For example, with resolving set to "b" and rows a, b, c:
                                        // rows a and c are drawn at 0.4 alpha and row b at full
                                        // alpha.
                                        row.alpha = if (loading && resolving != id) 0.4f else 1f
                                        // While any stream is resolving, every row is disabled,
                                        // including the one being opened, and no click listener is
                                        // attached.
                                        row.isEnabled = !loading
                                        if (!loading) {
                                            // Each row's listener receives this holder and its own
                                            // stream.
                                            row.setOnClickListener(ClickDispatcher(28, this, stream))
                                        }
                                        // The rows are added in the flattened stream order.
                                        rows.addView(row)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
