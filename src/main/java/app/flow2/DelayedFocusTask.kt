package app.flow2

/**
 * Mode 0 posts a mode 1 task on the scroll view; mode 1 moves focus to the focus target.
 */
class DelayedFocusTask(
    private val screen: MovieDetailFragment,
    private val mode: Int
) : Runnable {
    override fun run() {
        // Does nothing if the binding is null, for example when this runs after the view is gone.
        val b = screen.binding ?: return
        if (mode == 0) {
            val scroll = b.scrollView
            // Focus moves only on a second pass, queued on the scroll view, so it waits for work
            // the scroll view already has pending.
            scroll.post(DelayedFocusTask(screen, 1))
        } else {
            b.focusTarget.requestFocus()
        }
    }
}
