/*
 * One FlowCollector type stands in for several collectors. [kind] picks what emit does and fixes
 * how [state] and [target] are cast, so each collector must be built with the matching pair. Kinds
 * 1, 7 and 9 push flow values into a view model or a fragment's views. Kinds 2 and 3 transform or
 * gate values before passing them to a downstream collector held in [state], kind 8 hands a
 * playback request to a task host, and kinds 4 to 6 drive paging internals. Kind 5 ignores the
 * emitted value and runs [loadPages]. Any kind outside 1 to 9 drops the value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow2

import android.content.res.Configuration
import android.os.Build
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.paging.LoadType
import androidx.paging.PagingData
import app.async.SuspendTask
import app.home.ClickDispatcher
import app.live.LiveUiState
import app.phone.detail.DetailFragment
import app.guide2.LiveTvFragment
import app.playback.RequestPlayback
import app.playback.TaskHost
import app.series.SeriesDetailSuccess
import app.series.SeriesDetailViewModel
import app.series.SeriesViewModel
import app.tasks.SwitchTask
import app.tasks2.StreamRequest
import app.views.PostRunnable
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.EpisodeEntity
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import com.renvalor.debridxtreamiptv.data.local.entity.toXtreamEpisodeInfo
import com.renvalor.debridxtreamiptv.data.local.entity.toXtreamSeasonInfo
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesDetailInfo
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesDetailResponse
import data.series.SeriesWithSeasonsAndEpisodes
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

// SwitchingCollector's kinds 1-9 (series, paging internals, phone detail, playback, live phone chips), split out of it:
// out of the build, with the classes they name. One collector class serving several flows; `kind` selects which one.
class SwitchingCollector2(
    val kind: Int,
    val state: Any?,
    val target: Any?,
) : FlowCollector<Any?> {

    /**
     * The load states are read and the page state is updated in one locked step, so both use the
     * same page state. The retries run after the lock is released, since each one takes the same
     * Mutex again, and a kotlinx Mutex is not reentrant.
     */
    suspend fun loadPages() {
        val snapshot = state as j4.m1_2
        val holder = snapshot.i
        val loadStates = holder.a.withLock {
            val pageState = holder.b
            val states = pageState.k.a0()
            pageState.a((snapshot.f.a as a2.q_2).d as j4.f3)
            states
        }
        val scope = target as CoroutineScope
        // The retries are checked in this order: refresh, then prepend, then append.
        retryIfError(snapshot, scope, LoadType.REFRESH, loadStates.a)
        retryIfError(snapshot, scope, LoadType.PREPEND, loadStates.b)
        retryIfError(snapshot, scope, LoadType.APPEND, loadStates.c)
    }

    /**
     * Does nothing unless [loadState] is a j4.z_2. Otherwise it calls m for this load type under
     * the lock, fetches the hint stored for prepend or append, and calls c. Only after a refresh
     * does it re-read the refresh state and call d when that state is no longer j4.z_2.
     */
    private suspend fun retryIfError(
        snapshot: j4.m1_2,
        scope: CoroutineScope,
        loadType: LoadType,
        loadState: Any?,
    ) {
        if (loadState !is j4.z_2) return
        val holder = snapshot.i
        holder.a.withLock {
            snapshot.m(holder.b, loadType)
        }
        val hint: j4.h3_2? = when (loadType) {
            // Refresh passes no hint, while prepend and append look up the value stored for their
            // type under the lock.
            LoadType.REFRESH -> null
            else -> {
                val hintHolder = snapshot.i
                hintHolder.a.withLock {
                    hintHolder.b.j[loadType] as j4.h3_2?
                }
            }
        }
        j4.m1_2.c(snapshot, loadType, hint)
        // Prepend and append stop here, because the follow-up check below applies only to a
        // refresh.
        if (loadType != LoadType.REFRESH) return
        val refreshHolder = snapshot.i
        val refreshState = refreshHolder.a.withLock {
            refreshHolder.b.k.p(LoadType.REFRESH)
        }
        if (refreshState !is j4.z_2) {
            j4.m1_2.d(snapshot, scope)
        }
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            1 -> {
                val data = value as SeriesWithSeasonsAndEpisodes?
                val seriesId = state as String
                // A null from the series flow is only logged, and the current seriesDetail value
                // is left unchanged.
                if (data == null) {
                    Log.d("SeriesDebug", "Flow Emitted NULL for $seriesId")
                    return
                }
                val series: SeriesEntity = data.series
                Log.d("SeriesDebug", "Flow Emitted Data for $seriesId: ${series.name}")
                // These arguments are positional, so their order must match
                // XtreamSeriesDetailInfo's constructor; swapping two fields of the same type would
                // still compile but fill the wrong fields.
                val info = XtreamSeriesDetailInfo(
                    series.name,
                    series.seriesId,
                    series.plot,
                    series.cast,
                    series.director,
                    series.genre,
                    series.releaseDate,
                    series.rating,
                    series.rating5based,
                    series.cover,
                    oi.m_2.u0(series.backdrop_path),
                    series.youtube_trailer,
                )
                val seasons = data.seasons.map { it.toXtreamSeasonInfo() }
                val episodes = data.episodes
                // Episodes are grouped by season number as a string key. LinkedHashMap keeps the
                // seasons in the order their first episode appears, so episodes from seasons 2, 1,
                // 2 give the keys "2" and then "1".
                val map = LinkedHashMap<String, MutableList<EpisodeEntity>>()
                for (episode in episodes) {
                    val key = episode.seasonNumber.toString()
                    var seasonEpisodes = map[key]
                    if (seasonEpisodes == null) {
                        seasonEpisodes = ArrayList()
                        map[key] = seasonEpisodes
                    }
                    seasonEpisodes.add(episode)
                }
                val episodesBySeason = map.mapValues { (_, seasonEpisodes) ->
                    seasonEpisodes.map { it.toXtreamEpisodeInfo() }
                }
                val response = XtreamSeriesDetailResponse(
                    info,
                    episodesBySeason,
                    seasons,
                )
                val seriesDetail = (target as SeriesViewModel).seriesDetail
                // Each non-null emission replaces the whole value with a new SeriesDetailSuccess,
                // so observers always receive a complete response.
                seriesDetail.value = SeriesDetailSuccess(response)
                return
            }
            2 -> {
                val downstream = state as FlowCollector<Any?>
                val pagingData = value as PagingData<Any>
                val uiState = (target as SeriesDetailViewModel).uiState
                // The error is cleared before each new PagingData is passed on, so an error shown
                // earlier does not outlive a fresh page set.
                uiState.update { it.copy(error = null) }
                val transformed = j4.u_2.e(pagingData, SwitchTask(2, null, 1))
                downstream.emit(transformed)
                return
            }
            3 -> {
                val flag = (target as com.bumptech.glide.f_2).f as MutableStateFlow<Boolean>
                val downstream = state as FlowCollector<Any?>
                // When the flag is set, the collector yields so other coroutines can run, then
                // calls q on the flag before passing the value on. When the flag is clear, the
                // value goes straight downstream.
                if (flag.value) {
                    yield()
                    wl.z0_2.q(flag, j4.a_2(2, null))
                }
                downstream.emit(value)
                return
            }
            4 -> {
                // Passes the emitted value, together with the load type held in [target], to b of
                // the j4.m1_2 held in [state].
                j4.m1_2.b(
                    state as j4.m1_2,
                    target as LoadType,
                    value as j4.v_2,
                )
                return
            }
            5 -> {
                loadPages()
                return
            }
            6 -> {
                val event = value as j4.n0_2
                if (Build.ID != null) {
                    val mLOG_TAG = "Paging"
                    // The paging log is written only when the "Paging" tag is loggable at level 2,
                    // which is Log.VERBOSE.
                    if (Log.isLoggable(mLOG_TAG, 2)) {
                        Log.v(mLOG_TAG, "Collected $event", null)
                    }
                }
                val owner = state as j4.c_2
                // The event is handled by a kind-19 SuspendTask in owner.a's context. emit
                // suspends until that block finishes, so the next event is not collected before
                // then.
                withContext(
                    owner.a,
                    SuspendTask(
                        event,
                        owner,
                        target as PagingData<Any>?,
                        null,
                        19,
                    ) as suspend CoroutineScope.() -> Unit,
                )
                return
            }
            7 -> {
                val favorites = value as List<*>
                val fragment = state as DetailFragment
                val streamId = target as String
                // The title counts as a favourite when any stored favourite has the same streamId;
                // an empty list means it is not a favourite.
                val isFavorite = favorites.any { (it as FavoriteEntity).streamId == streamId }
                fragment.isFavorite = isFavorite
                // The fragment's flag and a copied model are both set before render, so the
                // rendered model agrees with isFavorite.
                val model = fragment.model.copy(isFavorite = isFavorite)
                fragment.model = model
                fragment.detail.render(model)
                return
            }
            8 -> {
                // Each RequestPlayback is handed, together with the StreamRequest held in
                // [target], to the TaskHost held in [state].
                val playback = value as RequestPlayback
                (state as TaskHost).handle(target as StreamRequest, playback)
                return
            }
            9 -> {
                val uiState = value as LiveUiState
                val fragment = state as LiveTvFragment
                val root = target as View
                val group = root.findViewById<LinearLayout>(R.id.phone_live_chips)
                // If the layout has no chip row, the chips are skipped, but channels and selection
                // are still bound below.
                if (group != null) {
                    group.removeAllViews()
                    val categories = uiState.categories
                    // With no categories the row is left empty, and not even the "all" chip is
                    // added.
                    if (categories.isNotEmpty()) {
                        val layoutInflater = fragment.layoutInflater
                        val context = fragment.requireContext()
                        // Chips are inflated through a context built from a Configuration that
                        // carries only the current font scale, wrapped in AppTheme, so the chip
                        // text follows the user's font size.
                        val fontScale = context.resources.configuration.fontScale
                        val configuration = Configuration()
                        configuration.fontScale = fontScale
                        val inflater = layoutInflater.cloneInContext(
                            ContextThemeWrapper(context.createConfigurationContext(configuration), R.style.AppTheme)
                        )
                        // The leading "all" chip shows the sum of every category's count, with a
                        // missing count taken as 0; counts of 12 and 30 plus one missing count
                        // show 42.
                        val allChip = inflater.inflate(R.layout.item_phone_category_chip, group, false)
                        (allChip.findViewById<View>(R.id.phone_chip_name) as TextView).text =
                            fragment.getString(R.string.phone_all_categories)
                        (allChip.findViewById<View>(R.id.phone_chip_count) as TextView).text =
                            categories.sumOf { uiState.categoryChannelCounts[it.category_id] ?: 0 }.toString()
                        allChip.setOnClickListener(ClickDispatcher(17, fragment, uiState))
                        group.addView(allChip)
                        var selectedChip: View? = null
                        for (category in categories) {
                            val chip = inflater.inflate(R.layout.item_phone_category_chip, group, false)
                            // The selected category's chip gets cyan text and the active
                            // background, while the others get primary text and the plain
                            // background.
                            val isSelected = category.category_id == uiState.selectedCategoryId
                            val nameView = chip.findViewById<View>(R.id.phone_chip_name) as TextView
                            nameView.text = category.category_name
                            val colorRes = if (isSelected) R.color.phone_cyan else R.color.phone_text_primary
                            nameView.setTextColor(ContextCompat.getColor(fragment.requireContext(), colorRes))
                            val countView = chip.findViewById<View>(R.id.phone_chip_count) as TextView
                            val count = uiState.categoryChannelCounts[category.category_id]
                            var countText: String? = count?.toString()
                            // A category without a count shows an empty count instead of the text
                            // "null".
                            if (countText == null) {
                                countText = ""
                            }
                            countView.text = countText
                            chip.setBackgroundResource(
                                if (isSelected) R.drawable.bg_phone_chip_active else R.drawable.bg_phone_chip
                            )
                            chip.setOnClickListener(SetterCallback(category, root, fragment, 10))
                            group.addView(chip)
                            if (isSelected) selectedChip = chip
                        }
                        val scroll = root.findViewById<HorizontalScrollView>(R.id.phone_live_chip_scroll)
                        if (selectedChip != null && scroll != null) {
                            // Scrolling to the selected chip is posted, so it runs later on the
                            // view's queue, after this emit has added every chip. When there is no
                            // selected chip or no scroll view, nothing is posted.
                            scroll.post(PostRunnable(scroll, selectedChip, fragment, 23))
                        }
                    }
                }
                // Channels and selection are bound on every emission, even when the chip row is
                // missing or empty.
                fragment.bindChannels(root, uiState)
                fragment.bindSelection(root, uiState)
                return
            }
        }
    }
}
