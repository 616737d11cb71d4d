package app.series3

import android.content.Context
import android.content.DialogInterface
import app.cache3.EpisodeEntity2
import android.widget.Toast
import app.watched.MarkWatchedCallback
import com.debridxtream.tv.R
import repository.WatchedStateRepository
import dagger.hilt.EntryPoints
import kotlinx.coroutines.launch

/**
 * Dialog confirm listener: resolves the [WatchedStateRepository] and launches the
 * watched-state update for [episode] in the adapter's scope.
 */
class ConfirmDialogClickListener(
    private val context: Context,
    private val adapter: EpisodesAdapter,
    private val seriesId: String,
    private val callback: EpisodeViewHolder,
    private val episode: EpisodeEntity2,
    private val sourceKey: String,
    private val confirmed: Boolean
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        val appContext = context.getApplicationContext()
        // The repository is looked up through the Hilt entry point on the application context,
        // because this listener is built by hand.
        val repo: WatchedStateRepository = EntryPoints.get(appContext, EpisodeEntryPoint::class.java)
            .watchedStateRepository()
        // The row shows the change through the watched-state flow; the toast confirms it.
        val settings = MarkWatchedCallback { callback.itemView.post { Toast.makeText(context, if (confirmed) R.string.c_marked_unwatched else R.string.c_marked_watched, Toast.LENGTH_SHORT).show() } }
        // The update runs in the adapter's loadScope. It continues after the dialog closes, but
        // stops if that scope is cancelled.
        adapter.scope.launch(
            block = markWatched(
                repo,
                seriesId,
                callback,
                episode,
                sourceKey,
                adapter,
                confirmed,
                settings
            )
        )
    }
}
