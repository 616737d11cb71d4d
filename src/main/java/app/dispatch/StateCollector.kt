/*
 * Routes values from many different flows to the screen or holder that collects them. Each
 * collector is built with an owner object and an integer kind, and emit switches on that kind to
 * cast both the owner and the incoming value to the types the branch expects. Most branches write
 * the value straight into the owner's state or views. A few forward it into a channel or shared
 * flow, and kind 14 runs the larger home refresh in refreshHome. Every branch casts, so a kind
 * paired with the wrong owner or value type fails with a ClassCastException on the first emitted
 * value.
 */
package app.dispatch

import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.series.ErrorMessage
import app.series.FocusChangeHandler
import app.series.SeriesDetailLoading
import app.series.SeriesDetailState
import app.series.SeriesDetailSuccess

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.SyncProgress
import com.renvalor.debridxtreamiptv.data.model.SyncState
import com.renvalor.debridxtreamiptv.data.model.SyncType
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity

import app.player.ClickHandler
import app.player.EpisodesEmpty
import app.player.EpisodesError
import app.player.EpisodesReady
import app.player.PlaybackController
import app.player.PlaybackEvent
import app.player.PlaybackFailed
import app.player.PlaybackSession
import app.player.PlaybackSource
import app.player.PlaybackUseCase
import app.player.PlayerIdle
import app.player.PlayerReady
import app.player.SeriesPlaylistState
import app.player.SessionBinding
import app.player.StreamChosen

import app.flow2.MovieDetailFragment
import app.stream.MovieDetailState

import app.movie.detail.FocusArea
import app.movie.detail.VodBrowseFragment
import app.movie.detail.VodCategoryAdapter
import app.movie.detail.VodCategoryHandler
import app.movie.detail.VodUiState

import app.home.FocusSnapshot
import app.home.HomeFragment
import app.home.HomeRow
import app.home.HomeUiState
import app.home.ItemClickListener
import app.home.RowDiffCallback
import app.home.RowScrollTask
import app.home.focus.HomeFocusController

import app.history.continueWatchingKey
import app.livehistory.recentLiveKey
import app.featured.featuredKey

import app.utils.DebridConfig

import app.settings.MainViewModel
import app.settings.PageEventRecorder
import app.settings.SettingsPresenter
import app.settings.ViewClickListener

import app.setup.InitialSyncFragment

import app.guide.EpgChipController
import app.guide.GuideUiState
import app.guide.LiveTvGuideFragment

import app.series3.EpisodeViewModel
import app.series3.SeasonUiModel

import favorites.FavoritesUiState
import favorites.FavoritesViewModel

import app.player.EmptyBase

import app.cache3.ChannelPayload
import app.cache3.EpisodeEntity2

import app.callbacks.HostCallback
import app.focus.FocusTask
import app.tasks.ViewTask
import app.common.KeySelector
import app.binders.FocusItemBinder

import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Owner and kind are fixed at construction and read again on every emit, so one instance serves a
 * single kind of flow for its whole life.
 */
class StateCollector(private val owner: Any, private val kind: Int) : FlowCollector<Any?> {

    /**
     * Builds a kind 10 collector that sends each value into the given channel. Collection suspends
     * while the channel is full, and a closed channel makes send throw, unlike kind 11, which
     * catches that case.
     */
    constructor(channel: SendChannel<Any?>) : this(channel, 10)

    /**
     * Runs once per upstream value on the collecting coroutine. The flow does not produce its next
     * value until the chosen branch returns, including branches that suspend on send or emit.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val update = value as HomeSection
                val fragment = owner as SearchFragment
                // The update is stored before any other step, so the fragment holds it whether or
                // not a query is pending.
                fragment.lastUpdate = update
                // The search is cleared with the update's gradient only when the pending query is
                // blank; applyUpdate runs in both cases.
                if (fragment.pendingQuery.isBlank()) {
                    fragment.clearSearch(update.gradient)
                }
                fragment.applyUpdate(update)
            }
            2 -> {
                val state = value as SeriesDetailState
                val activity = owner as SeriesDetailActivity
                // On success, loading is switched off only when the detail has at least one season
                // or episode. A detail with neither leaves the loading indicator up while info and
                // season UI are still bound. An error always hides loading, and any other state is
                // ignored.
                when (state) {
                    is SeriesDetailLoading -> activity.showLoading(true)
                    is SeriesDetailSuccess -> {
                        val detailResponse = state.detail
                        val hasSeasons = !detailResponse.seasons.isNullOrEmpty()
                        val hasEpisodes = !detailResponse.episodes.isNullOrEmpty()
                        if (hasSeasons || hasEpisodes) {
                            activity.showLoading(false)
                        }
                        activity.bindInfo(detailResponse.info)
                        activity.seriesSeasonUi.bindSeriesDetail(detailResponse)
                    }
                    is ErrorMessage -> {
                        activity.showLoading(false)
                    }
                    else -> {}
                }
            }
            // 3 (the settings screen's refresh progress) is SettingsFlowCollector.
            4 -> {
                val event = value as PlaybackEvent
                val bctx = owner as SessionBinding
                val s = bctx.state
                val pm = bctx.screen
                when (event) {
                    is PlayerReady -> {
                        // Resolving is marked and the player, if one exists, is muted while the
                        // overlay shows; PlayerIdle later sets the volume back to 1.
                        s.isResolving = true
                        pm.player?.volume = 0f
                        pm.showResolvingOverlay()
                    }
                    is StreamChosen -> {
                        s.isResolving = false
                        s.headers = event.headers
                        s.directDebridPlayback = event.directDebridPlayback
                        // Source details are copied onto the session only when the event carries a
                        // profile; otherwise the previous values stay in place.
                        event.sourceProfile?.let {
                            pm.session.provider = it.provider
                            pm.session.sourceType = it.sourceType
                            pm.session.sourceName = it.sourceName
                            pm.session.languages = it.languages
                            pm.session.quality = it.quality
                            pm.session.streamId = it.streamId
                            pm.session.bingeGroup = it.bingeGroup
                            pm.session.fileIdx = it.fileIdx
                        }
                        // A null title keeps the current one.
                        s.title = event.title ?: s.title
                        // Episode fields change only when both season and episode are present, so
                        // a live or movie stream leaves them untouched.
                        if (event.season != null && event.episode != null) {
                            // The comparison is made before the fields are overwritten. With the
                            // state at S2:E4 and an event for S2:E5, sameEpisode is false and the
                            // resume position resets to 0. A repeated S2:E4 keeps its position.
                            val sameEpisode = s.season == event.season &&
                                s.episode == event.episode
                            s.season = event.season
                            s.episode = event.episode
                            s.episodeName = event.episodeName
                            if (!sameEpisode) {
                                s.resumePositionMs = 0L
                            }
                            // With seriesName null and an event for season 1, episode 3, the title
                            // becomes " - S1:E3".
                            val displayEpisode = (s.seriesName ?: "") + " - S${event.season}:E${event.episode}"
                            pm.setTitleText(displayEpisode)
                            event.coverUrl?.let { s.coverUrl = it }
                            event.sourceProfile?.streamId?.let { s.streamId = it }
                            // The dismissal flag is reset and any next-episode prompt is hidden
                            // for the newly chosen stream.
                            s.nextEpisodeDismissed = false
                            pm.nextEpisodeController?.let {
                                it.isShowing = false
                                it.updateVisibility(false)
                            }
                        }
                        s.streamUrl = event.url
                        // There are three paths. With no player yet, playback starts fresh. Live
                        // TV switches channel on the existing player. Any other content sets
                        // restartPending and starts playback again with the new URL.
                        if (pm.player == null) {
                            pm.startPlayback(event.url)
                        } else if (s.contentType == ContentType.LIVE_TV) {
                            PlaybackSession.switchChannel(pm.liveSwitcher(), event.url)
                        } else {
                            s.restartPending = true
                            pm.startPlayback(event.url)
                        }
                    }
                    is PlaybackFailed -> {
                        // Failure hides the overlay, clears resolving and shows the message with
                        // "Failed: " in front.
                        pm.resolveOverlay.hide()
                        s.isResolving = false
                        pm.showError("Failed: ${event.message}", false)
                    }
                    is PlayerIdle -> {
                        // Idle also hides the overlay and restores the volume that PlayerReady set
                        // to 0.
                        pm.resolveOverlay.hide()
                        s.isResolving = false
                        pm.player?.volume = 1f
                    }
                }
            }
            5 -> {
                // A null state is logged with count 0 and otherwise skipped.
                val listState = value as SeriesPlaylistState?
                val pctx = owner as PlaybackController
                Log.d("PlayerActivity", "seriesPlaylistState collected: episodes=${listState?.episodes?.size ?: 0}")
                listState?.let {
                    val currentEp = it.currentEpisode
                    val err = it.error
                    val list = it.episodes
                    val loading = it.isLoading
                    Log.e("IPTV_EP_LOAD_FIX", "OBSERVED loading=$loading count=${list.size} error=$err")
                    val pm = pctx.screen
                    val s = pctx.state
                    // The panel is only touched while its view is visible. Each of the three
                    // outcomes below drives it: empty shows loading, error shows the message with
                    // the label, and ready hides loading and passes the episodes on.
                    if ((pm.episodesPanel.panelView as View).visibility == View.VISIBLE) {
                        // The label falls back to "Season " plus the season number. When the
                        // season is also null, it is "Season " alone.
                        val seasonLabel = s.seriesName ?: "Season ${s.season ?: ""}"
                        when (val ui = android.support.v4.media.session.b_2.n(err, list, loading)) {
                            is EpisodesEmpty -> pm.episodesPanel.showLoading(true)
                            is EpisodesError -> pm.episodesPanel.showError(ui.message, seasonLabel)
                            is EpisodesReady -> {
                                pm.episodesPanel.showLoading(false)
                                Log.e("IPTV_EP_LOAD_FIX", "SEND_TO_BROWSER count=${ui.episodes.size}")
                                pm.episodesPanel.showEpisodes(
                                    s.episodeId,
                                    seasonLabel,
                                    pctx.playlistKey(),
                                    ui.episodes,
                                )
                            }
                        }
                    }
                    val newEpId = currentEp?.id
                    val activeId = s.episodeId
                    val activeUrl = s.streamUrl
                    val currentSource = s.playbackSource
                    // Auto-play needs loading to be finished, a current episode different from the
                    // active one, no stream URL yet and a non-debrid source. For example, once
                    // loading ends with current id 42, active id null and a blank URL, episode 42
                    // is played.
                    if (!loading && newEpId != null && activeId != newEpId && activeUrl.isNullOrBlank() && currentSource != PlaybackSource.DEBRID) {
                        currentEp?.let { pctx.playEpisode(it) }
                    }
                }
            }
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val favorites = value as List<FavoriteEntity>
                val crossfadeHolder = owner as PlaybackUseCase
                // The whole set is replaced on each emission, so removed favorites drop out and
                // repeated stream ids collapse into one.
                crossfadeHolder.favoriteIds.value = favorites.map { it.streamId }.toSet()
            }
            7 -> {
                val progress = value as SyncProgress
                val fragment = owner as InitialSyncFragment
                // Only progress of the initial sync type updates the screen; other sync types are
                // ignored entirely.
                if (progress.type == SyncType.INITIAL) {
                    fragment.syncProgress.progress = progress.percent
                    fragment.syncPercent.text = "${progress.percent}%"
                    fragment.syncStatus.text = progress.stage
                    fragment.countLive.text = progress.liveCount.toString()
                    fragment.countMovies.text = progress.vodCount.toString()
                    fragment.countSeries.text = progress.seriesCount.toString()
                    // ERROR shows the message, COMPLETED navigates to the main screen and RUNNING
                    // disables retry. Any other state leaves the retry button as it is.
                    when (progress.state) {
                        SyncState.ERROR -> fragment.showSyncError(progress.errorMessage)
                        SyncState.COMPLETED -> fragment.navigateToMain()
                        SyncState.RUNNING -> {
                            fragment.retryButton.isEnabled = false
                        }
                        else -> {}
                    }
                }
            }
            8 -> {
                val state = value as VodUiState
                val fragment = owner as VodBrowseFragment
                // The three fixed categories are rebuilt on every state and placed ahead of the
                // provider's categories.
                val allMovies = XtreamCategory(
                    "__all_movies__",
                    fragment.getString(R.string.code_cat_all_movies),
                    null,
                )
                val recentlyAdded = XtreamCategory(
                    "__recently_added_vod__",
                    fragment.getString(R.string.code_cat_recently_added),
                    null,
                )
                val favs = XtreamCategory(
                    "favorites",
                    fragment.getString(R.string.favorites),
                    null,
                )
                val reservedIds = setOf("__all_movies__", "__recently_added_vod__")
                // Provider entries that reuse a reserved id or "favorites" are dropped, so the
                // fixed entries appear only once. For example, provider [favorites, 12, 34] yields
                // [all movies, recently added, favorites, 12, 34].
                val providerCats = state.categories.filter {
                    it.category_id !in reservedIds && it.category_id != "favorites"
                }
                val withSpecials = listOf(allMovies, recentlyAdded, favs) + providerCats
                val adapter = fragment.rvCategoriesSidebar.adapter as? VodCategoryAdapter
                when {
                    // The list always holds at least the three fixed entries, so the adapter is
                    // created on the first state. Later states update it only when the list
                    // differs from the stored categoryList.
                    adapter == null && withSpecials.isNotEmpty() -> {
                        fragment.categoryList = withSpecials
                        val adapter2 = VodCategoryAdapter(
                            withSpecials,
                            R.layout.item_vod_category,
                            R.drawable.bg_vod_category_active,
                            Color.parseColor("#00F0FF"),
                            VodCategoryHandler(fragment, 0),
                            VodCategoryHandler(fragment, 1),
                        )
                        adapter2.itemBinder = FocusItemBinder(18, fragment, withSpecials)
                        fragment.rvCategoriesSidebar.adapter = adapter2
                        // This is called only on first creation, after the adapter is attached to
                        // the sidebar.
                        fragment.focus.onCategoriesReady()
                    }
                    adapter != null && withSpecials != fragment.categoryList -> {
                        fragment.categoryList = withSpecials
                        adapter.updateItems(state.selectedCategoryId, withSpecials)
                    }
                }
                // Selection is applied after any adapter creation or update, so select works on
                // the current items.
                val selectedId = state.selectedCategoryId
                if (selectedId != null) {
                    fragment.selectedCategoryId = selectedId
                    (fragment.rvCategoriesSidebar.adapter as? VodCategoryAdapter)?.select(selectedId)
                }
                // Counts force a full rebind of the sidebar only when they differ from the stored
                // map.
                if (state.categoryCounts != fragment.recentMap) {
                    fragment.recentMap = state.categoryCounts
                    fragment.rvCategoriesSidebar.adapter?.notifyDataSetChanged()
                }
                fragment.updateGrid()
                val loading = state.isLoading
                val reset = state.pagingReset
                // Load states are rendered again only when the loading flag changes or a paging
                // reset is requested, and only once load states have been recorded.
                if (fragment.lastLoading != loading || reset) {
                    fragment.lastLoading = loading
                    val lm = fragment.lastLoadStates
                    if (lm != null) {
                        fragment.listState.render(lm, reset)
                    }
                }
                val posterError = state.error
                // An error sets the error flag and shows a toast. With an empty grid and no load
                // running, it also shows the empty view. Without an error, the flag is cleared
                // only once the grid has items.
                if (posterError != null) {
                    fragment.listState.hasError = true
                    Toast.makeText(fragment.context, posterError, Toast.LENGTH_SHORT).show()
                    if (fragment.moviesAdapter.itemCount == 0 && !loading) {
                        fragment.listState.showEmpty(true)
                    }
                } else if (fragment.moviesAdapter.itemCount > 0) {
                    fragment.listState.hasError = false
                }
                val selId = state.selectedCategoryId
                if (selId != null) {
                    // The fixed ids map to their string resources. An id not found among the
                    // categories falls back to "Movies".
                    fragment.selectedTitle = when (selId) {
                        "__recently_added_vod__" -> fragment.getString(R.string.code_cat_recently_added)
                        "__all_movies__" -> fragment.getString(R.string.code_cat_all_movies)
                        "favorites" -> fragment.getString(R.string.favorites)
                        else -> state.categories.find { it.category_id == selId }?.category_name ?: "Movies"
                    }
                    // The header is refreshed only while focus is in the category sidebar;
                    // elsewhere only the stored title changes.
                    if (fragment.focus.area == FocusArea.CATEGORIES) {
                        fragment.updateHeader()
                    }
                }
                // The empty view's visibility follows the error alone, whatever the item count.
                fragment.emptyView?.visibility = if (posterError != null) View.VISIBLE else View.GONE
                // This runs last, so an empty grid that is still loading ends with the empty state
                // hidden and the loading view shown.
                if (loading && fragment.moviesAdapter.itemCount == 0) {
                    fragment.listState.showEmpty(false)
                    fragment.listState.showLoading(true, false)
                }
            }
            9 -> forwardIndexed(value as IndexedValue<*>)
            10 -> {
                @Suppress("UNCHECKED_CAST")
                (owner as SendChannel<Any?>).send(value)
            }
            11 -> sendToChannel(value)
            // trySend never suspends. If the channel is full or closed, the Unit is dropped and
            // the result is ignored.
            12 -> {
                @Suppress("UNCHECKED_CAST")
                (owner as Channel<Unit>).trySend(value as Unit)
            }
            13 -> {
                @Suppress("UNCHECKED_CAST")
                val favorites = value as List<FavoriteEntity>
                val favoritesHolder = owner as FavoritesViewModel
                // Each emission replaces the state value outright with a fresh FavoritesUiState
                // holding the list.
                favoritesHolder.repository.value = FavoritesUiState(null, favorites, false)
            }
            14 -> refreshHome(value)
            15 -> {
                @Suppress("UNCHECKED_CAST")
                val favorites = value as List<FavoriteEntity>
                val chipHolder = owner as EmptyBase
                // Clearing before adding makes the ids mirror the latest list. The count is the
                // list's size and is passed straight to the callback.
                chipHolder.favoriteIds.clear()
                favorites.forEach { chipHolder.favoriteIds.add(it.streamId) }
                chipHolder.count = favorites.size
                chipHolder.onCountChanged(chipHolder.count)
            }
            17 -> {
                // a null value is sent as the channel's null marker
                (owner as vl.u_2).d.send(value ?: xl.c_2.b)
            }
            18 -> {
                val pagingSource = (owner as y4.d_2).b
                // Throwing CancellationException ends this collection as a cancellation rather
                // than a failure. Otherwise the call below runs once per emission, and the emitted
                // value itself is never read.
                if (pagingSource.a.b) {
                    throw CancellationException("PagingSource is invalid")
                }
                pagingSource.b()
            }
            19 -> {
                @Suppress("UNCHECKED_CAST")
                val seasons = value as List<SeasonUiModel>
                val episodesViewModel = owner as EpisodeViewModel
                val seasonVmId = episodesViewModel.seriesId
                val seasonCount = seasons.size
                Log.d("SeriesDetailViewModelV2", "Seasons collected: seriesId=$seasonVmId, count=$seasonCount, seasons=${seasons.toString()}, currentSelected=${episodesViewModel.episodesState.value}")
                // A season is picked only when seasons exist and nothing is selected yet, so later
                // emissions never override a selection already made.
                if (seasons.isNotEmpty() && episodesViewModel.episodesState.value == null) {
                    // A season numbered above zero is preferred, with the first season as
                    // fallback: [0, 1, 2] selects 1, and [0] selects 0.
                    val firstSeason = seasons.firstOrNull { it.seasonNumber > 0 }
                        ?.seasonNumber ?: seasons.first().seasonNumber
                    Log.d("SeriesDetailViewModelV2", "Auto-selecting season: seriesId=$seasonVmId, preferredSeason=$firstSeason")
                    episodesViewModel.episodesState.value = firstSeason
                }
                return
            }
            else -> {
                // Every kind not matched above stores the value as the holder's latest entity.
                val holder = owner as ChannelPayload
                holder.latest.set(value as EpisodeEntity2)
            }
        }
    }

    /**
     * Unlike kind 10, a closed channel is swallowed here, so collection goes on and each later
     * value is dropped the same way.
     */
    private suspend fun sendToChannel(event: Any?) {
        try {
            @Suppress("UNCHECKED_CAST")
            ((owner as j4.y2_2).b as SendChannel<Any?>).send(event)
        } catch (_: ClosedSendChannelException) {
            // channel closed
        }
    }

    /**
     * The value is emitted into the shared flow first, which may suspend on its buffer. It is
     * recorded only after that emit returns.
     */
    private suspend fun forwardIndexed(value: IndexedValue<*>) {
        val forwarder = owner as androidx.lifecycle.b1_2
        @Suppress("UNCHECKED_CAST")
        (forwarder.c as MutableSharedFlow<Any?>).emit(value)
        (forwarder.b as PageEventRecorder).record(value)
    }

    /**
     * Applies a home state in a fixed order. Debrid entries are filtered first, and the method
     * returns early while loading. A focus snapshot is taken before any adapter changes, then
     * rows, labels, visibility and focus links are updated. Scrolls and focus restore are posted,
     * and finally the hero and the focus controller are updated.
     */
    private fun refreshHome(value: Any?) {
        var state = value as HomeUiState
        val fragment = owner as HomeFragment
        val applicationContext = fragment.requireContext().applicationContext
        val debridConfig = DebridConfig(applicationContext)
        // Without any debrid account or key, debrid entries are hidden from continue watching
        if (debridConfig.accounts().isEmpty()) {
            val apiKey = debridConfig.apiKey()
            if (apiKey == null || apiKey.isBlank()) {
                // Entries are matched on the exact source string "debrid". The state is copied, so
                // the incoming value is left unchanged.
                val withoutDebrid = state.continueWatching.filter { it.source != "debrid" }
                state = state.copy(continueWatching = withoutDebrid)
            }
        }
        val top10Series = state.top10Series
        val top10Movies = state.top10Movies
        val recentLive = state.recentLive
        val continueWatching = state.continueWatching
        // While loading, nothing on screen changes, so rows keep their previous items until a
        // finished state arrives.
        if (state.isLoading) {
            return
        }

        // Remember which row item currently holds focus so it can be restored after the update
        val focusController = fragment.focusController
        val focusedFragment = focusController.fragment
        var snapshot: FocusSnapshot? = null
        val focused = focusedFragment?.view?.findFocus()
        if (focusedFragment != null && focused != null) {
            // Only focus inside one of the four row lists is captured. Focus anywhere else leaves
            // snapshot null, and no restore is posted.
            val row = when {
                HomeFocusController.isWithin(focused, focusedFragment.rvContinueWatching) -> HomeRow.CONTINUE_WATCHING
                HomeFocusController.isWithin(focused, focusedFragment.rvRecentLive) -> HomeRow.RECENT_LIVE
                HomeFocusController.isWithin(focused, focusedFragment.rvTopMovies) -> HomeRow.MOVIES
                HomeFocusController.isWithin(focused, focusedFragment.rvTopSeries) -> HomeRow.SERIES
                else -> null
            }
            if (row != null) {
                val recycler = focusController.recyclerFor(row)
                val itemView = recycler.findContainingItemView(focused)
                val holder = if (itemView == null) null else recycler.getChildViewHolder(itemView)
                // A focused view not bound to an adapter position gives NO_POSITION, and no
                // snapshot is taken.
                val position = holder?.bindingAdapterPosition ?: RecyclerView.NO_POSITION
                if (holder != null && position != RecyclerView.NO_POSITION) {
                    val keyFragment = focusController.fragment
                    // The key comes from the item at that position in the row's adapter. An
                    // out-of-range position gives a null key, but the row and position are still
                    // recorded.
                    val itemKey: Long? = if (keyFragment == null) {
                        null
                    } else {
                        when (row) {
                            HomeRow.CONTINUE_WATCHING ->
                                keyFragment.continueWatchingAdapter.items.getOrNull(position)?.let { continueWatchingKey(it) }
                            HomeRow.RECENT_LIVE ->
                                keyFragment.recentLiveAdapter.items.getOrNull(position)?.let { recentLiveKey(it) }
                            HomeRow.MOVIES ->
                                keyFragment.top10MoviesAdapter.items.getOrNull(position)?.let { featuredKey(it) }
                            HomeRow.SERIES ->
                                keyFragment.top10SeriesAdapter.items.getOrNull(position)?.let { featuredKey(it) }
                            else -> null
                        }
                    }
                    snapshot = FocusSnapshot(row, itemKey, position)
                }
            }
        }

        val continueWatchingAdapter = fragment.continueWatchingAdapter
        // The diff is computed against the old list before the items are swapped, then dispatched,
        // so the adapter receives item-level changes instead of a full rebind. Equal lists skip
        // both steps.
        if (continueWatchingAdapter.items != continueWatching) {
            val oldItems = continueWatchingAdapter.items
            val diff = DiffUtil.calculateDiff(RowDiffCallback(oldItems, continueWatching, 0))
            continueWatchingAdapter.items = continueWatching
            diff.dispatchUpdatesTo(continueWatchingAdapter)
        }
        val recentLiveAdapter = fragment.recentLiveAdapter
        Log.e("HISTORY_DEBUG", "RecentLiveChannelsAdapter: updateItems called with ${recentLive.size} items")
        // The same diff-then-swap order applies to recent live, with a log line when the lists are
        // equal.
        if (recentLiveAdapter.items == recentLive) {
            Log.e("HISTORY_DEBUG", "RecentLiveChannelsAdapter: Items are the same, skipping update")
        } else {
            val oldItems = recentLiveAdapter.items
            val diff = DiffUtil.calculateDiff(RowDiffCallback(oldItems, recentLive, 1))
            recentLiveAdapter.items = recentLive
            diff.dispatchUpdatesTo(recentLiveAdapter)
        }
        // Movie and series rows go through their adapters' own submitItems instead of a local
        // diff.
        fragment.top10MoviesAdapter.submitItems(top10Movies)
        fragment.top10SeriesAdapter.submitItems(top10Series)

        // Each count label is blank for an empty list. Seven movies, for example, pass "7" into
        // the count string.
        fragment.view?.findViewById<TextView>(R.id.tv_count_top_10_movies)?.text =
            if (top10Movies.isNotEmpty()) fragment.getString(R.string.code_titles_count, top10Movies.size.toString()) else ""
        fragment.view?.findViewById<TextView>(R.id.tv_count_top_10_series)?.text =
            if (top10Series.isNotEmpty()) fragment.getString(R.string.code_titles_count, top10Series.size.toString()) else ""
        fragment.view?.findViewById<TextView>(R.id.tv_count_recent_live)?.text =
            if (recentLive.isNotEmpty()) fragment.getString(R.string.code_titles_count, recentLive.size.toString()) else ""
        fragment.view?.findViewById<TextView>(R.id.tv_count_continue_watching)?.text =
            if (continueWatching.isNotEmpty()) fragment.getString(R.string.code_titles_count, continueWatching.size.toString()) else ""

        val noContinueWatching = continueWatching.isEmpty()
        val noRecentLive = recentLive.isEmpty()
        // Continue watching and recent live hide both their header section and their list when
        // empty; the top-10 rows are never hidden here.
        fragment.sectionContinueWatching.visibility = if (!noContinueWatching) View.VISIBLE else View.GONE
        fragment.rvContinueWatching.visibility = if (!noContinueWatching) View.VISIBLE else View.GONE
        fragment.sectionRecentLive.visibility = if (!noRecentLive) View.VISIBLE else View.GONE
        fragment.rvRecentLive.visibility = if (!noRecentLive) View.VISIBLE else View.GONE

        // Both hero buttons point down to the list of the current focus row, or to the default row
        // when none is current.
        val currentRow = fragment.focusController.currentRow()
        val downId = (if (currentRow != null) fragment.focusController.recyclerFor(currentRow) else fragment.rvDefaultRow).id
        fragment.view?.findViewById<View>(R.id.btn_hero_watch)?.nextFocusDownId = downId
        fragment.view?.findViewById<View>(R.id.btn_hero_details)?.nextFocusDownId = downId

        val scroller = fragment.rowScroller
        val scrollerFragment = scroller.fragment
        // Scroll tasks are posted, so they run on a later main-thread pass after the adapter
        // changes above. A row with no stored row state gets no task.
        if (scrollerFragment != null) {
            if (scrollerFragment.continueWatchingRow != null) {
                scrollerFragment.rvContinueWatching.post(RowScrollTask(scroller, 0))
            }
            if (scrollerFragment.recentLiveRow != null) {
                scrollerFragment.rvRecentLive.post(RowScrollTask(scroller, 1))
            }
            if (scrollerFragment.topMoviesRow != null) {
                scrollerFragment.rvTopMovies.post(RowScrollTask(scroller, 2))
            }
            if (scrollerFragment.topSeriesRow != null) {
                scrollerFragment.rvTopSeries.post(RowScrollTask(scroller, 3))
            }
        }

        val restoreController = fragment.focusController
        val restoreFragment = restoreController.fragment
        // Restore is posted only when a snapshot exists and the fragment is still added. It queues
        // after the scroll tasks posted above.
        if (restoreFragment != null && snapshot != null && restoreFragment.isAdded) {
            restoreFragment.view?.post(FocusTask(20, restoreController, snapshot))
        }

        // The hero takes the first three of the movies followed by the series. Two movies and five
        // series give both movies plus the first series.
        val heroItems = (top10Movies + top10Series).take(3)
        // Only a changed hero list resets the index to 0. An empty list clears the hero's text and
        // image and stops rotation; otherwise the hero is shown again.
        if (heroItems != fragment.heroItems) {
            fragment.heroItems = heroItems
            fragment.heroIndex = 0
            if (heroItems.isEmpty()) {
                val heroFragment = fragment.heroManager.host as HomeFragment?
                if (heroFragment != null) {
                    heroFragment.currentHeroItem = null
                    heroFragment.tvHeroTitle.text = heroFragment.getString(R.string.section_featured)
                    heroFragment.tvHeroDescription.text = ""
                    heroFragment.ivHeroBackground.setImageDrawable(null)
                }
                fragment.stopHeroRotation()
            } else {
                fragment.showHero(false)
            }
        }
        // This runs last, with the debrid-filtered state, after every row and the hero have been
        // updated.
        fragment.focusController.onStateChanged(state)
    }
}
