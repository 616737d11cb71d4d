/*
 * Runs against a SourcesSheet, usually posted to a view. Kind 0 moves focus to the status text,
 * and any other kind reapplies the selected source and, when needed, chooses which source row
 * takes focus. Choosing focus clears the sheet's pendingFocus and returnFocusStreamIds, so those
 * one-shot requests are used up.
 */
package app.series

import android.view.View

class SourceFocusTask(
    private val screen: SourcesSheet,
    private val kind: Int  // 0: status focus, otherwise: source list focus restore
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // The status gets focus only if it is visible and either the filters are hidden or
                // no source is selectable; otherwise nothing happens.
                if (screen.layoutSourceFilters.visibility != View.VISIBLE || !screen.hasSelectableSources()) {
                    if (screen.tvStatus.visibility == View.VISIBLE) {
                        screen.tvStatus.requestFocus()
                    }
                }
            }
            else -> {
                val adapter = screen.sourcesAdapter
                val selectedId = screen.selectedStreamId

                adapter.select(selectedId, true)
                // Streams without a stream_id are skipped, so streamIds can be shorter than
                // streams.
                val streamIds: ArrayList<String> = ArrayList()
                for (stream in screen.streams) {
                    val id: String? = stream.info.stream_id
                    if (id != null) {
                        streamIds.add(id)
                    }
                }
                // Focus moves when a request is pending, or when the list holds focus but its
                // focused id is no longer among the streams.
                val shouldFocus: Boolean = screen.pendingFocus || (screen.rvSources.hasFocus() && screen.focusStreamId != null && !streamIds.contains(
                    screen.focusStreamId
                ))
                if (screen.streams.isNotEmpty() && shouldFocus) {
                    val focusStreamId: String?

                    // Prefer the current focus id, then a return id, then the selected id, then the first source
                    focusStreamId = if (screen.focusStreamId != null && streamIds.contains(
                            screen.focusStreamId
                        )
                    ) {
                        screen.focusStreamId
                    } else {
                        // The first return id still present wins, e.g. return ids [x, b] with
                        // streams [a, b] give b.
                        screen.returnFocusStreamIds.firstOrNull { id: String ->
                            streamIds.contains(id)
                        }
                            ?: if (screen.selectedStreamId != null && streamIds.contains(
                                    screen.selectedStreamId
                                )
                            ) screen.selectedStreamId
                            else streamIds.firstOrNull()
                    }
                    // A missing id, or one not found among the streams, falls back to index 0, the
                    // first row.
                    val targetIndex: Int =
                        if (focusStreamId == null) 0 else screen.streams.indexOfFirst { stream ->
                            stream.info.stream_id == focusStreamId
                        }.let {
                            if (it < 0) 0
                            else it
                        }
                    screen.returnFocusStreamIds = emptyList()
                    screen.pendingFocus = false
                    screen.rvSources.m0(targetIndex)
                    // The deferred action is posted with the target index and kind 1, so it runs
                    // on a later pass of the view's message queue.
                    screen.rvSources.post(DeferredViewAction(screen, targetIndex, 1))
                }
            }
        }
    }
}
