/*
 * Supplies one SeriesFragment value per kind when invoked. Most kinds return a view, the view
 * model, the season adapter or the list controller's snapshot. Kind 5 instead builds a new
 * SeriesListController, and kind 7 runs focus restore and a refresh and returns Unit.
 */
package app.series


class ViewSupplier(
    private val fragment: SeriesFragment,
    private val kind: Int  // 0: titleView, 1: plotView, 2: genreView, 3: ratingView, 4: the grid's snapshot, 5: episode list controller, 6: tvStatus, 7: restore focus and refresh, 8: viewModel, 9: posterImage, 10: viewModel, 11: seasonAdapter, 12: progressBar, 13: retryButton, otherwise: emptyView
) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> return fragment.titleView
            1 -> return fragment.plotView
            2 -> return fragment.genreView
            3 -> return fragment.ratingView
            4 -> {
                return fragment.listController.snapshot()
            }
            5 -> {
                // A fresh controller is created on every call, wired to SeriesCallbacks of kinds
                // 3, 4 and 5.
                val adapter = SeriesListController(
                    ActionHandler2(fragment, 0),
                    SeriesCallbacks(fragment, 3),
                    SeriesCallbacks(fragment, 4),
                    SeriesCallbacks(fragment, 5),
                )

                // selectionDispatch is set after construction because the SwitchDispatch takes the
                // controller itself as an argument.
                adapter.selectionDispatch = SwitchDispatch(4, adapter, fragment)
                return adapter
            }
            6 -> return fragment.tvStatus
            7 -> {
                // A pending focus restore runs before refreshState.
                fragment.focus.restoreIfPending()
                fragment.refreshState()
                return Unit
            }
            8 -> {
                return fragment.viewModel
            }
            9 -> {
                return fragment.posterImage
            }
            10 -> {
                // Kinds 8 and 10 return the same viewModel.
                return fragment.viewModel
            }
            11 -> {
                return fragment.seasonAdapter
            }
            12 -> {
                return fragment.progressBar
            }
            13 -> {
                return fragment.retryButton
            }
            else -> {
                // Any kind above 13, or a negative kind, returns emptyView.
                return fragment.emptyView
            }
        }
    }
}
