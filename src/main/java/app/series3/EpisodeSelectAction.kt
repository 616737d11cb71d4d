/*
 * Handles an episode picked in the list. Kind 0 hands it straight to onPlay. Any other kind stores
 * its id in lastSeriesId, moves the adapter's highlight from the old episode to this one, and then
 * calls onSelect.
 */
package app.series3

import app.cache3.EpisodeEntity2

class EpisodeSelectAction(
    private val owner: ShimmerStateController,
    private val kind: Int
) : (EpisodeEntity2) -> Unit {
    override fun invoke(episode: EpisodeEntity2) {
        when (kind) {
            0 -> owner.onPlay.invoke(episode)
            else -> {
                val newId = episode.episodeId
                owner.lastSeriesId = newId
                val adapter: EpisodesAdapter? = owner.adapter
                if (adapter != null) {
                    // Move the highlight to the new episode and refresh the old and new rows.
                    if (adapter.activeEpisodeId != newId) {
                        val oldMark = adapter.activeEpisodeId
                        adapter.activeEpisodeId = newId
                        // Row positions come from the adapter's current snapshot. An id that is
                        // not among the loaded items gives -1, and that row is skipped.
                        val items = adapter.snapshot().items
                        if (oldMark != null) {
                            val oldIndex = items.indexOfFirst { it.episodeId == oldMark }
                            if (oldIndex >= 0) {
                                // A non-null payload lets RecyclerView rebind the row in place
                                // instead of cross-fading it.
                                adapter.notifyItemChanged(oldIndex, Any())
                            }
                        }
                        run {
                            val newIndex = items.indexOfFirst { it.episodeId == newId }
                            if (newIndex >= 0) {
                                adapter.notifyItemChanged(newIndex, Any())
                            }
                        }
                    }
                }
                // Runs even when no adapter is attached or the episode was already highlighted.
                owner.onSelect.invoke(episode)
            }
        }
    }
}
