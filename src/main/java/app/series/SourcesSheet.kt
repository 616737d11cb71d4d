package app.series

import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import repository.Stream

/**
 * The episode sources sheet of the series detail screen: the sources SourceLoader found for
 * [episode] (debrid first, then IPTV); choosing one plays it (SeriesPlaybackCallback 0).
 */
class SourcesSheet(val activity: SeriesDetailActivity, val episode: EpisodeItem) {
    val tvStatus = TextView(activity).apply {
        setPadding(24, 12, 24, 12)
        setText(R.string.c_loading_ellipsis)
    }
    val rvSources = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    var streams: List<Stream> = emptyList()
    private val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setTitle(episode.title)
        .setView(ScrollView(activity).apply {
            addView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                addView(tvStatus)
                addView(rvSources)
            })
        })
        .create()

    fun show() = dialog.show()

    fun setStatus(text: String?) {
        tvStatus.text = text
        tvStatus.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Lists [sources], one button each (provider, quality and release). */
    fun updateSources(sources: List<Stream>) {
        streams = sources
        rvSources.removeAllViews()
        setStatus(null)
        for (stream in sources) {
            rvSources.addView(AppCompatButton(activity).apply {
                text = listOfNotNull(stream.displayName ?: stream.provider, stream.resolution, stream.title ?: stream.vod.name)
                    .joinToString(" · ")
                setOnClickListener {
                    dialog.dismiss()
                    SeriesPlaybackCallback(activity, 0).invoke(stream, episode)
                }
            })
        }
    }
}
