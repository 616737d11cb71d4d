package app.series

import androidx.recyclerview.widget.DiffUtil
import app.cache.CachedEpisode
import ui.settings.adapters.SettingsItem

// Split out of ItemDiffCallback (kind 4, the settings list's items, and kind 11, the cached episodes). Out of the
// build: SettingsItem and CachedEpisode are declared by no file and nothing builds these kinds.
class ItemDiffCallback2(val kind: Int) : DiffUtil.ItemCallback<Any>() {
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        when (kind) {
            4 -> {
                val settings = oldItem as SettingsItem
                val picked = newItem as SettingsItem
                return settings.equals(picked)
            }
            else -> {
                return (oldItem as CachedEpisode).equals(newItem as CachedEpisode)
            }
        }
    }

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        when (kind) {
            4 -> {
                val settings = oldItem as SettingsItem
                val picked = newItem as SettingsItem
                return settings.key == picked.key
            }
            else -> {
                // Cached episodes are keyed by episodeStreamId, not by any display field.
                return (oldItem as CachedEpisode).episodeStreamId == (newItem as CachedEpisode).episodeStreamId
            }
        }
    }
}
