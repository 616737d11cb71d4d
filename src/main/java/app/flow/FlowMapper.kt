/*
 * Adapts each value from an upstream flow for a downstream collector, picking the conversion by
 * the integer mode fixed at construction. Every emit goes through one when on mode; depending on
 * the branch, the value is cast and forwarded, filtered, summarised, rebuilt into another type or
 * turned into a thrown exception. Any mode not listed in the branches falls through to reading a
 * stored preference value.
 */
package app.flow

import androidx.lifecycle.v0_2
import app.activation.ActivationConfig
import app.cache3.SeriesEntity2
import app.data.query.QueryItem
import app.prefs.ConfigHolder
import app.prefs.PrefKeys
import app.prefs.PrefValue
import app.result.ApiResult
import app.result.Error
import app.result.ResultSuccess
import app.series3.EpisodeLoadFailed
import app.series3.EpisodeLoaded
import app.tasks2.TaskSuccess
import app.playback.a0_2
import app.playback.b0_2
import app.series.g3_2
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import app.tasks.f0_2
import app.tasks.g0_2
import app.tasks.i2_2
import app.tasks.u_2
import app.tasks.v1_2
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that transforms or filters each value according to [mode]
 * before handing it to [downstream].
 */
class FlowMapper<I, O>(
    val downstream: FlowCollector<O>,
    val mode: Int,
) : FlowCollector<I> {
    /**
     * Fixes the mode at 11, which matches no numbered branch, so values take the fallback
     * preference-reading path.
     */
    constructor(downstream: FlowCollector<O>, config: ConfigHolder) : this(downstream, mode = 11)

    override suspend fun emit(value: I) {
        // The casts are unchecked, so pairing a mode with the wrong value type fails only at
        // runtime, usually with a ClassCastException.
        when (mode) {
            // Values that are not TaskSuccess are dropped without any emission.
            0 -> if (value is TaskSuccess) downstream.emit(value as O)
            // Only the variant carrying data emits; the others rethrow their wrapped throwable or
            // raise IllegalStateException, ending collection.
            1 -> when (val payload = value as a0_2) {
                is b1.h_2 -> throw payload.a
                is b1.g_2 -> throw payload.a
                is b1.b_2 -> downstream.emit(payload.a as O)
                is b0_2 -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                else -> throw NoWhenBranchMatchedException()
            }
            2 -> {
                val rows = value as List<FavoriteEntity>
                // Keeps only rows whose source is exactly "xtream"; an empty list still emits an
                // empty list.
                downstream.emit(rows.filter { it.source == "xtream" } as O)
            }
            3 -> {
                val rows = value as List<FavoriteEntity>
                downstream.emit(rows.filter { it.source == "xtream" } as O)
            }
            4 -> downstream.emit(u_2.e(value as v1_2, ActivationConfig(2, null, 2)) as O)
            5 -> {
                val payload = value as g0_2
                downstream.emit(
                    v1_2(
                        g3_2(
                            i2_2(
                                SeriesDetailCallback(payload, null, 3),
                                payload.b.f as EpisodeAdapter,
                            ),
                            f0_2(payload, null),
                        ),
                        payload.a.b,
                        payload.a.c,
                        v0_2(payload, 12),
                    ) as O,
                )
            }
            // A pair whose second element is null emits nothing.
            6 -> (value as Pair<*, *>).second?.let { downstream.emit(it as O) }
            7 -> value?.let { downstream.emit(it as O) }
            8 -> {
                val rows = value as List<QueryItem>
                // Emits the row count with the summed counts, e.g. rows with counts 3 and 4 give
                // Pair(2, 7).
                downstream.emit(Pair(rows.size, rows.sumOf { it.count }) as O)
            }
            9 -> downstream.emit(
                (value as List<WatchedStateEntity>).associate { item ->
                    item.identityKey to item.progressMs
                } as O,
            )
            10 -> downstream.emit(
                when (val result = value as ApiResult<SeriesEntity2>) {
                    is ResultSuccess -> EpisodeLoaded(result.value)
                    is Error -> EpisodeLoadFailed(result.throwable.message ?: "Unknown Error")
                    else -> throw NoWhenBranchMatchedException()
                } as O,
            )
            else -> downstream.emit(PrefValue((value as e1.b_2).a(PrefKeys.storedValue) as String?) as O)
        }
    }
}
