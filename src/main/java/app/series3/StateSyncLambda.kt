/*
 * Applies watched-key and saved-progress updates to the streams adapter, or starts the screen's
 * nine load jobs in a coroutine scope passed in as the argument. The branch fixed at construction
 * picks which of these invoke runs. Branch 0 expects a List of String, branch 1 a Map of String to
 * Long, and every other branch a CoroutineScope; any other type throws on the cast.
 */
package app.series3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Suspend block per flow of the series detail screen; branch selects the block.
internal class StateSyncLambda(private val owner: SeriesDetailFragment, private val branch: Int) {

    suspend operator fun invoke(arg: Any?) {
        when (branch) {
            0 -> {
                val props = arg as List<String>
                val streamsController = owner.streamsController
                if (streamsController != null) {
                    // The list becomes a set, so order and duplicates do not matter. Rows are
                    // redrawn only when the set differs from the adapter's current one, so a
                    // repeated emission redraws nothing.
                    val watchedIds = props.toSet()
                    if (streamsController.adapter?.watchedKeys != watchedIds) {
                        val adapter = streamsController.adapter
                        adapter?.watchedKeys = watchedIds
                        adapter?.let { it.notifyItemRangeChanged(0, it.itemCount, Any()) }
                    }
                }
            }
            1 -> {
                val map = arg as Map<String, Long>
                val streamsController = owner.streamsController
                if (streamsController != null) {
                    // Progress per key follows the same pattern: the map is compared by contents
                    // and only replaced and redrawn when it changed.
                    if (streamsController.adapter?.progressByKey != map) {
                        val adapter = streamsController.adapter
                        adapter?.progressByKey = map
                        adapter?.let { it.notifyItemRangeChanged(0, it.itemCount, Any()) }
                    }
                }
            }
            else -> {
                val sideEffect = arg as CoroutineScope
                // Each job runs in its own coroutine in the given scope, so all nine run
                // concurrently and are cancelled together with that scope.
                sideEffect.launch { LoadJob(owner, null, 4).invoke() }
                sideEffect.launch { LoadJob(owner, null, 5).invoke() }
                sideEffect.launch { LoadJob(owner, null, 6).invoke() }
                sideEffect.launch { LoadJob(owner, null, 7).invoke() }
                sideEffect.launch { LoadJob(owner, null, 8).invoke() }
                sideEffect.launch { LoadJob(owner, null, 9).invoke() }
                sideEffect.launch { LoadJob(owner, null, 10).invoke() }
                sideEffect.launch { LoadJob(owner, null, 11).invoke() }
                sideEffect.launch { LoadJob(owner, null, 12).invoke() }
            }
        }
    }
}
