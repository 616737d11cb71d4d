package app.series

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import app.filter.SourceFilter
import app.filter.SourceFilterState
import com.debridxtream.tv.R
import repository.Stream

/**
 * A title's sources as a sheet: the movie's sources over the player, or an episode's sources on the
 * series detail screen (SourceLoader: debrid first, then IPTV). Each source is a button (provider,
 * quality and title); a picked one goes to [onPick]. [submit] filters and orders the list by
 * [filter]; [updateSources] shows a list as it comes, and [setStatus] the text above it.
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
    /** The listed sources, as the series screen names them. */
    val streams: List<Stream> get() = sources
    private var status: String? = null
    private var tvStatus: TextView? = null
    private var rvSources: LinearLayout? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        tvStatus = TextView(context).apply { setPadding(24, 12, 24, 12) }
        rvSources = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        render()
        return AlertDialog.Builder(context, R.style.Theme_DebridXtream_CinematicDialog)
            .setTitle(header ?: getString(R.string.player_sources_title))
            .setView(ScrollView(context).apply {
                addView(LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(tvStatus)
                    addView(rvSources)
                })
            })
            .create()
    }

    /** Shows [found], filtered as the sheet's filter says. */
    fun submit(found: List<Stream>) = updateSources(SourceFilter.filterSources(found, filter))

    /** Lists [found] as it is and clears the status text. */
    fun updateSources(found: List<Stream>) {
        sources = found
        status = null
        render()
    }

    fun setStatus(text: String?) {
        status = text
        render()
    }

    private fun render() {
        val statusView = tvStatus ?: return
        statusView.text = status
        statusView.visibility = if (status.isNullOrEmpty()) View.GONE else View.VISIBLE
        val list = rvSources ?: return
        list.removeAllViews()
        for (stream in sources) {
            list.addView(AppCompatButton(list.context).apply {
                text = listOfNotNull(stream.displayName ?: stream.provider, stream.resolution, stream.title ?: stream.vod.name)
                    .joinToString(" · ")
                setOnClickListener {
                    dismiss()
                    onPick(stream)
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onDismissed?.invoke()
    }
}
