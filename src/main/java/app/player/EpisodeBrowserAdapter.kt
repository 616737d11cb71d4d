/*
 * Shows a list of episodes as RecyclerView rows with number, title, season, duration, badge and
 * thumbnail. Each row's watch key comes from buildSourceKey, and that key decides the watched
 * badge, the long-press menu and whether binding launches a WatchedJob on the adapter's own
 * coroutine scope. scrollToKey and notifyWatchedChanged find the row for a key and have it bound
 * again, so a changed watchedKeys set shows up on screen. seriesId, selectedKey and posterUrl are
 * read only while binding, so a change to them appears once rows are rebound.
 */
package app.player

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.debridxtream.tv.R
import app.cache3.EpisodeEntity2
import app.series.DialogOptionListener
import app.database.files.PlaybackUrlBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class EpisodeBrowserAdapter(val listener: (EpisodeEntity2) -> Unit) : 
    ListAdapter<EpisodeEntity2, EpisodeViewHolder>(
        ItemDiffCallback(2) as androidx.recyclerview.widget.DiffUtil.ItemCallback<EpisodeEntity2>
    ) {

    companion object {
        /**
         * Looks up the first row whose built key equals key and marks it changed so
         * onBindViewHolder runs again for it; nothing happens when no row matches or when rows
         * have no key.
         */
        fun scrollToKey(adapter: EpisodeBrowserAdapter, key: String) {
            val index = adapter.currentList.indexOfFirst { 
                adapter.buildSourceKey(it) == key 
            }
            if (index != -1) {
                adapter.notifyItemChanged(index)
            }
        }
    }

    var appContext: Context? = null
    var seriesId: String? = null
    var selectedKey: String? = null
    
    /**
     * SupervisorJob keeps one failing watch job from cancelling the others, and Main.immediate
     * starts a job without waiting when binding already runs on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val watchedKeys = mutableSetOf<String>()
    var posterUrl: String? = null

    /**
     * Returns false, leaving the long press unhandled, when the position is outside currentList or
     * the item has no watch key. The single menu entry offers the opposite of the current state,
     * and the listener gets the key and that state.
     */
    fun showEpisodeMenu(context: Context, position: Int): Boolean {
        val item = currentList.getOrNull(position) ?: return false
        val key = buildSourceKey(item) ?: return false
        val isWatched = watchedKeys.contains(key)
        val actionLabel = context.getString(
            if (isWatched) R.string.c_mark_as_unwatched else R.string.c_mark_as_watched
        )
        AlertDialog.Builder(context)
            .setTitle(item.title ?: context.getString(R.string.f_episode_number, item.episodeNumber))
            .setItems(arrayOf(actionLabel), DialogOptionListener(this, context, item, key, isWatched, 1))
            .show()
        return true
    }

    // Watch key of an entry whose id has the "series:season:episode" form, otherwise null.
    fun buildSourceKey(entity: EpisodeEntity2): String? {
        // For example, seriesId "tt1", season 2, episode 5 gives "tt1:2:5"; any other episodeId
        // yields no key, so such rows get no badge, no menu and no watch job.
        val id = "${entity.seriesId}:${entity.seasonNumber}:${entity.episodeNumber}"
        if (entity.episodeId != id) return null
        return PlaybackUrlBuilder.buildMetadataUrl(
            entity.seriesId,
            entity.seasonNumber,
            entity.episodeNumber,
            seriesId,
            entity.releaseDate?.let { it.take(4) },
            if (entity.episodeId.isBlank()) entity.title else entity.episodeId
        )
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): EpisodeViewHolder {
        appContext = group.getContext().applicationContext
        val view = LayoutInflater.from(group.context).inflate(R.layout.item_player_episode_browser, group, false)
        // The long-press callback finds the position with indexOf; an episode no longer in the
        // list gives -1, which showEpisodeMenu rejects.
        return EpisodeViewHolder(view, listener) { episode, context -> showEpisodeMenu(context, currentList.indexOf(episode)) }
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val entity = getItem(position)
        val key = buildSourceKey(entity)
        // The selected state compares the raw episodeId with selectedKey, while the watched state
        // uses the built key.
        val isSelected = entity.episodeId == selectedKey
        val isWatched = key != null && watchedKeys.contains(key)
        
        holder.episodeNumber.text = "E${entity.episodeNumber}"
        holder.placeholderEpisodeNumber.text = "E${entity.episodeNumber}"
        holder.title.text = entity.title ?: holder.title.context.getString(R.string.series_detail_episode_meta_no_duration, entity.episodeNumber)
        holder.meta.text = holder.meta.context.getString(R.string.series_detail_season_name, entity.seasonNumber)
        
        // durationSecs is tried first; otherwise duration is treated as milliseconds. For example
        // 5400000 gives 5400 s, 90 min, "1h 30m"; 2700 s gives "45m"; anything under a minute
        // gives an empty text.
        val duration = entity.durationSecs?.toLongOrNull() ?: (if (entity.duration > 0) entity.duration / 1000 else null)
        holder.duration.text = duration?.div(60)?.takeIf { it > 0L }?.let { total ->
            val hours = total / 60
            val remainingMinutes = total % 60
            when {
                hours > 0L -> "${hours}h ${remainingMinutes}m"
                else -> "${total}m"
            }
        } ?: ""
        holder.duration.visibility = if (holder.duration.text.isBlank()) View.GONE else View.VISIBLE
        holder.playingBadge.text = holder.playingBadge.context.getString(
            if (isSelected) R.string.c_now_playing_marker else R.string.c_watched_marker
        )
        // Selection takes priority for the badge text, but the badge also shows for a watched row
        // that is not selected.
        holder.playingBadge.visibility = if (isSelected || isWatched) View.VISIBLE else View.GONE
        holder.itemView.isSelected = isSelected
        
        // Blank values and the literal text "null" are skipped, falling back to the adapter-wide
        // posterUrl.
        val currentPosterUrl = entity.thumbnail?.takeIf { !it.isBlank() && !it.equals("null", ignoreCase = true) } 
            ?: posterUrl?.takeIf { !it.isBlank() && !it.equals("null", ignoreCase = true) }
        
        if (currentPosterUrl != null) {
            holder.placeholderLayout.visibility = View.GONE
            holder.thumbnail.visibility = View.VISIBLE
            Glide.with(holder.thumbnail)
                .load(currentPosterUrl)
                .placeholder(R.drawable.placeholder_banner)
                .error(R.drawable.placeholder_banner)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.thumbnail)
        } else {
            holder.thumbnail.visibility = View.GONE
            holder.placeholderLayout.visibility = View.VISIBLE
            // Clearing stops a recycled view from keeping or later receiving the previous row's
            // image.
            Glide.with(holder.thumbnail).clear(holder.thumbnail)
        }
        
        // Listeners are set on every bind so they hold the entity now shown in this recycled view.
        holder.itemView.setOnClickListener { holder.onEpisodeSelected(entity) }
        holder.itemView.setOnLongClickListener { holder.adapterCallback(entity, it.context) }
        
        // Runs on every bind of a row whose key is not yet in watchedKeys, so rebinding such a row
        // launches another job.
        if (key != null && !watchedKeys.contains(key)) {
            scope.launch { WatchedJob(this@EpisodeBrowserAdapter, key).markWatched() }
        }
    }

    /** A row whose watched state was found is drawn again with its mark. */
    fun notifyWatchedChanged(key: String) = scrollToKey(this, key)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Once cancelled, the scope starts no further watch jobs, including after a later
        // reattach.
        scope.cancel()
    }
}
