/*
 * Handles a click in the episode long-press menu. For kind 1 it launches a main-thread coroutine
 * that runs a sync job to store the flipped watched state, and only when that succeeds does it
 * update the adapter's watched-key set and redraw the row.
 */
package app.series

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import app.cache3.EpisodeEntity2
import app.player.EpisodeBrowserAdapter
import app.player.WatchedStateSyncJob
import com.debridxtream.tv.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The episode panel's long-press menu, by kind: 1 marks the episode [item] (watch key [key])
 * watched, or unwatched when [watched], and redraws its row.
 */
class DialogOptionListener(
    val adapter: EpisodeBrowserAdapter,
    val context: Context,
    val item: EpisodeEntity2,
    val key: String,
    val watched: Boolean,
    val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Any kind other than 1 ignores the click.
        when (kind) {
            1 -> MainScope().launch {
                val result = WatchedStateSyncJob(adapter, context, key, item, !watched).run()
                // On failure a toast is shown and the adapter keeps its old keys, so the row is
                // not redrawn.
                if (result.isFailure) {
                    Toast.makeText(context, R.string.c_episodes_unavailable, Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // For example, when watched is true, the key is removed, matching the unwatched
                // state the job just stored.
                if (watched) adapter.watchedKeys.remove(key) else adapter.watchedKeys.add(key)
                adapter.notifyWatchedChanged(key)
            }
        }
    }
}
