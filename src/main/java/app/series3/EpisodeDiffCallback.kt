/*
 * Diffs paged episodes. A matching episodeId means the same row, and full equality of the entity
 * decides whether that row must be rebound.
 */
package app.series3

import androidx.recyclerview.widget.DiffUtil
import app.cache3.EpisodeEntity2

class EpisodeDiffCallback : DiffUtil.ItemCallback<EpisodeEntity2>() {

    override fun areItemsTheSame(oldItem: EpisodeEntity2, newItem: EpisodeEntity2): Boolean {
        return oldItem.episodeId == newItem.episodeId
    }

    override fun areContentsTheSame(oldItem: EpisodeEntity2, newItem: EpisodeEntity2): Boolean {
        return oldItem == newItem
    }

    companion object {
        val DIFF = EpisodeDiffCallback()
    }
}
