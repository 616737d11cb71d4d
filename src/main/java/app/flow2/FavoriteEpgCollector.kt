/*
 * Routes each value a flow hands to emit into one of several behaviours chosen by kind. The
 * behaviours are: marking a detail screen's favorite button, genre-filtering and sorting series or
 * VOD lists, converting lists through a repository, running folds, dropping leading values,
 * emitting in a captured context, and publishing now/next guide state. Each constructor sets kind
 * and stores three objects in first, owner and second, whose meaning depends on kind. emit casts
 * them back, so a kind paired with the wrong objects fails with ClassCastException. Mutable state
 * lives in the Ref holders and the state flow supplied by callers.
 */
package app.flow2

import android.content.Context
import app.sort.ItemComparator
import app.player.FlowSource
import app.player.PlayerOverlayUiState
import app.readonly.CoroutineSuspended
import app.readonly.ListUtils
import app.reflect.ContentBinding
import app.series.SeriesQuery
import app.series.SeriesViewModel
import app.stream.StreamRepository
import app.ui.binding.DetailBinding
import app.vod.StreamFlow
import app.vod.VodQuery
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import coroutine.CoroutineContextHolder
import coroutine.flow.UndispatchedContext
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

// Flow collector shared by several collect sites; kind selects the behaviour.
class FavoriteEpgCollector : FlowCollector<Any?> {
    /**
     * Kind selects the branch in emit; kinds 0–8 have their own branches and any other value takes
     * the else branch.
     */
    val kind: Int
    val first: Any?
    val owner: Any?
    val second: Any?

    constructor(source: FlowSource, streamId: String, owner: String) {
        // Kind 2 keeps the source in first and the stream id in second; owner is the string
        // fetchEpg later passes to loadNowNext.
        kind = 2
        first = source
        second = streamId
        this.owner = owner
    }

    /**
     * The second argument goes to owner and the third to second, so callers must pass them in that
     * order for the chosen kind.
     */
    constructor(o1: Any?, o2: Any?, o3: Any?, kindValue: Int) {
        kind = kindValue
        first = o1
        owner = o2
        second = o3
    }

    constructor(flag: Ref.BooleanRef, owner: FlowCollector<Any?>, function: suspend (Any?) -> Boolean) {
        kind = 7
        first = flag
        this.owner = owner
        second = function
    }

    constructor(state: Ref.ObjectRef<Any?>, function: suspend (Any?, Any?) -> Any?, collector: FlowCollector<Any?>) {
        kind = 4
        first = state
        owner = function
        second = collector
    }

    constructor(collector: FlowCollector<Any?>, context: CoroutineContext) {
        kind = 8
        first = context
        // Owner holds the holder built from the context; kind 8 hands it with the context and the
        // emitting lambda to UndispatchedContext.run.
        owner = CoroutineContextHolder.create(context)
        val emitToCollector: suspend (Any?) -> Unit = { collector.emit(it) }
        second = emitToCollector
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val list = value as List<*>
                val holder = first as Ref.BooleanRef
                val streamId = second as String
                // The holder becomes true if any favorite has this stream id; binding!! throws if
                // the fragment has no binding when the list arrives.
                holder.element = list.any { (it as FavoriteEntity).streamId == streamId }
                val binding = (owner as MovieDetailFragment).binding!!
                binding.favoriteButton.setImageResource(
                    if (holder.element) R.drawable.ic_favorite else R.drawable.ic_favorite_border
                )
                return Unit
            }
            1 -> {
                val query = second as SeriesQuery
                // A blank or null genre skips filtering; otherwise matching ignores case, so
                // "drama" keeps "Comedy, Drama", and items with a null genre are dropped.
                val list = SeriesViewModel.fetch(owner as SeriesViewModel, value as List<*>, query.categoryId)
                var items = list as List<Any?>
                val genre = query.genre
                if (genre != null && !genre.isBlank()) {
                    items = items.filter { (it as XtreamSeriesInfo).genre?.contains(genre, ignoreCase = true) == true }
                }
                // Sort ordinals 0–3 map to comparator codes 11, 12, 10 and 13; any other ordinal
                // throws.
                val sorted = when (query.sortMode.ordinal) {
                    0 -> items.sortedWith(ItemComparator(11))
                    1 -> items.sortedWith(ItemComparator(12))
                    2 -> items.sortedWith(ItemComparator(10))
                    3 -> items.sortedWith(ItemComparator(13))
                    else -> throw NoWhenBranchMatchedException()
                }
                val result = ListUtils.toFlowList(sorted)
                return (first as FlowCollector<Any?>).emit(result)
            }
            2 -> return fetchEpg(value as List<Any?>)
            3 -> {
                val s = second as VodQuery
                val list = StreamFlow.fetch(owner as StreamFlow, value as List<*>, s.categoryId)
                var items = list as List<Any?>
                val genre = s.genre
                if (genre != null && !genre.isBlank()) {
                    items = items.filter { (it as XtreamVodInfo).genre?.contains(genre, ignoreCase = true) == true }
                }
                // Same steps as kind 1 for VOD items, using comparator codes 18, 19, 17 and 20.
                val sorted = when (s.sortMode.ordinal) {
                    0 -> items.sortedWith(ItemComparator(18))
                    1 -> items.sortedWith(ItemComparator(19))
                    2 -> items.sortedWith(ItemComparator(17))
                    3 -> items.sortedWith(ItemComparator(20))
                    else -> throw NoWhenBranchMatchedException()
                }
                return (first as FlowCollector<Any?>).emit(ListUtils.toFlowList(sorted))
            }
            4 -> {
                // Running reduce: the first value seeds the accumulator.
                val holder = first as Ref.ObjectRef<Any?>
                val current = holder.element
                // The NONE sentinel marks an empty accumulator; with addition, inputs 1, 2, 3 emit
                // 1, 3, 6.
                holder.element = if (current !== CoroutineSuspended.NONE) {
                    (owner as suspend (Any?, Any?) -> Any?).invoke(current, value)
                } else {
                    value
                }
                return (second as FlowCollector<Any?>).emit(holder.element)
            }
            5 -> {
                val holder = first as Ref.ObjectRef<Any?>
                // Unlike kind 4 there is no sentinel check, so the holder's starting value is the
                // seed: starting at 10, inputs 1 and 2 emit 11 and 13.
                holder.element = (owner as suspend (Any?, Any?) -> Any?)
                    .invoke(holder.element, value)
                return (second as FlowCollector<Any?>).emit(holder.element)
            }
            6 -> {
                val list = value as List<*>
                val repo = owner as StreamRepository
                val s = second as String
                // The repository converts the list using the string held in second before it is
                // wrapped and forwarded.
                val converted = repo.collectList(list, s)
                return (first as FlowCollector<Any?>).emit(ListUtils.toFlowList(converted))
            }
            7 -> {
                // Drops values while the predicate holds, then passes everything on.
                val downstream = owner as FlowCollector<Any?>
                val flag = first as Ref.BooleanRef
                // Once the flag is set the predicate is never called again: with x < 3, inputs 1,
                // 2, 5, 1 emit 5 and 1.
                if (flag.element) {
                    return (downstream).emit(value)
                }
                val predicate = second as suspend (Any?) -> Boolean
                if (predicate.invoke(value)) {
                    return Unit
                }
                flag.element = true
                return downstream.emit(value)
            }
            8 -> {
                // Emits in the captured context without dispatching.
                UndispatchedContext.run(first as CoroutineContext, value, owner, second as suspend (Any?) -> Unit)
                return Unit
            }
            else -> {
                val list = value as List<*>
                val holder = first as Ref.BooleanRef
                val streamId = second as String
                var found = false
                // Same outcome as kind 0 but stops at the first match and reaches the button
                // through a ContentBinding.
                for (item in list) {
                    if ((item as FavoriteEntity).streamId == streamId) {
                        found = true
                        break
                    }
                }
                holder.element = found
                (((owner as ContentBinding).binding as DetailBinding).favoriteButton)
                    .setImageResource(if (found) R.drawable.ic_favorite else R.drawable.ic_favorite_border)
                return Unit
            }
        }
    }

    suspend fun fetchEpg(list: List<Any?>) {
        val streamId = second as String
        val source = first as FlowSource
        val state = source.nowState as MutableStateFlow<Any?>
        // A non-empty list is turned straight into the published now/next state.
        if (list.isNotEmpty()) {
            val p = source.buildNowNext(streamId, list)
            state.value = p
            return Unit
        }
        // An empty list requires the current state to be a PlayerOverlayUiState; its guide entries
        // and last sync time are republished with this stream id before loading.
        val p = state.value as PlayerOverlayUiState
        val epg = p.now
        val nextEpg = p.next
        val upcoming = p.upcoming
        val lastSync = p.lastSyncTime
        state.value = PlayerOverlayUiState(epg, nextEpg, upcoming, false, lastSync, true, null, streamId)
        val owner = owner as String
        val noGuide = (source.context as Context).getString(R.string.player_epg_no_guide)
        // The loaded result replaces the interim state, using the no-guide text for the load.
        state.value = FlowSource.loadNowNext(source, owner, streamId, noGuide)
        return Unit
    }
}
