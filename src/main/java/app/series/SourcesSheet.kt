package app.series

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.filter.SourceFilter
import app.filter.SourceFilterState
import com.debridxtream.tv.R
import repository.Stream

/**
 * The movie's sources as a sheet over the player: each source by provider, quality and title; a
 * picked one goes to [onPick]. The list comes in through [submit], filtered and ordered by [filter].
 */
class SourcesSheet(
    val onPick: (Stream) -> Unit,
    val header: String?,
    val filter: SourceFilterState,
    val onDismissed: (() -> Unit)?,
    initial: List<Stream>,
    val tmdbId: String?,
    val apiKey: String?,
    val region: String?,
) : DialogFragment() {
    var sources: List<Stream> = initial
        private set
    private var adapter: ArrayAdapter<String>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val list = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        adapter = list
        show(sources)
        return AlertDialog.Builder(requireContext(), R.style.Theme_DebridXtream_CinematicDialog)
            .setTitle(header ?: getString(R.string.player_sources_title))
            .setAdapter(list) { _, which -> sources.getOrNull(which)?.let(onPick) }
            .create()
    }

    /** Shows [found], filtered as the sheet's filter says. */
    fun submit(found: List<Stream>) {
        sources = SourceFilter.filterSources(found, filter)
        show(sources)
    }

    private fun show(items: List<Stream>) {
        val list = adapter ?: return
        list.clear()
        list.addAll(items.map { s -> listOfNotNull(s.displayName ?: s.provider, s.resolution, s.title ?: s.vod.name).joinToString(" · ") })
    }

    override fun onDestroy() {
        super.onDestroy()
        onDismissed?.invoke()
    }
}
