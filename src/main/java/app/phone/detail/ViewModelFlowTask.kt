/*
 * Chooses a flow by caseId, from the fragment's episodeDao or its viewModel, and collects it into
 * a DetailFlowCollector tagged with an index equal to caseId / 2. Odd cases start a new task for
 * the even case inside repeatOnLifecycle on viewLifecycleOwner. That inner collection runs while
 * the view is at least STARTED and starts again on each return to STARTED. run suspends for as
 * long as collection lasts.
 */
package app.phone.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class ViewModelFlowTask(private val caseId: Int, private val owner: DetailFragment) {

    // Even cases collect one flow into the fragment; each odd case repeats the case before it on the view lifecycle.
    suspend fun run() {
        when (caseId) {
            0 -> {
                // A missing arguments bundle or series_id key falls back to an empty id instead of
                // throwing.
                val episodes = owner.episodeDao.episodesForSeries(owner.arguments?.getString("series_id") ?: "")
                episodes.collect(DetailFlowCollector(owner, 0))
            }
            // repeatOnLifecycle suspends until the view lifecycle is destroyed, so each restart
            // runs the DAO query again.
            1 -> owner.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ViewModelFlowTask(0, owner).run() }

            2 -> { owner.viewModel.primarySharedFlow.collect(DetailFlowCollector(owner, 1)) }
            3 -> owner.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ViewModelFlowTask(2, owner).run() }

            4 -> { owner.viewModel.stateFlowM.collect(DetailFlowCollector(owner, 2)) }
            5 -> owner.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ViewModelFlowTask(4, owner).run() }

            6 -> { owner.viewModel.sharedFlowO.collect(DetailFlowCollector(owner, 3)) }
            7 -> owner.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ViewModelFlowTask(6, owner).run() }

            8 -> { owner.viewModel.fFlow.collect(DetailFlowCollector(owner, 4)) }
            9 -> owner.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ViewModelFlowTask(8, owner).run() }

            10 -> { owner.viewModel.sharedFlowI.collect(DetailFlowCollector(owner, 5)) }
            11 -> owner.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ViewModelFlowTask(10, owner).run() }

            12 -> { owner.viewModel.movieState.collect(DetailFlowCollector(owner, 6)) }
            13 -> owner.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ViewModelFlowTask(12, owner).run() }

            // This case collects the same sharedFlowO as case 6 but tags it with collector index 7
            // instead of 3.
            14 -> { owner.viewModel.sharedFlowO.collect(DetailFlowCollector(owner, 7)) }
            15 -> owner.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ViewModelFlowTask(14, owner).run() }

            16 -> { owner.viewModel.movieQState.collect(DetailFlowCollector(owner, 8)) }
            else -> owner.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ViewModelFlowTask(16, owner).run() }
        }
    }

}
