/*
 * Chooses by caseIndex which of four view-model flows on outer.activity to collect, handing each
 * flow to a UiStateCollector with its own index.
 */
package app.player

import androidx.lifecycle.u0_2

// Even modes collect one screen state; odd modes run the preceding even mode through the
// activity's lifecycle.
class LiveFlowCollector(
    private val outer: PlayerViewModel2,
    private val caseIndex: Int
) {
    suspend fun collectFlows() {
        // Even indices map to collectors by halving: 0→0, 2→1, 4→2, 6→3. Any value not listed,
        // including 7 and negatives, takes the else branch and wraps mode 6.
        when (caseIndex) {
            0 -> outer.activity.viewModel.liveState.collect(UiStateCollector(outer, 0))
            2 -> outer.activity.viewModel.overlayState.collect(UiStateCollector(outer, 1))
            4 -> outer.activity.viewModel.channelState.collect(UiStateCollector(outer, 2))
            6 -> outer.activity.viewModel.programState.collect(UiStateCollector(outer, 3))
            // The odd modes pass outer.activity and a block that starts the matching even mode to
            // u0_2.g.
            1 -> u0_2.g(outer.activity) { LiveFlowCollector(outer, 0).collectFlows() }
            3 -> u0_2.g(outer.activity) { LiveFlowCollector(outer, 2).collectFlows() }
            5 -> u0_2.g(outer.activity) { LiveFlowCollector(outer, 4).collectFlows() }
            else -> u0_2.g(outer.activity) { LiveFlowCollector(outer, 6).collectFlows() }
        }
    }
}
