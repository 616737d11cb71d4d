/*
 * Routes clicks to a live-TV controller by the kind fixed at construction: 0 and 1 send the
 * current stream to the primary callback, 2 shows EPG text in a toast, and any other kind sends
 * the stream to the secondary callback; stream actions do nothing without a current stream.
 */
package app.live

import android.view.View
import android.widget.Toast
import com.debridxtream.tv.R

class ItemClickListener(
    val owner: LiveTvController,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> owner.currentStream?.let { owner.onStreamClick.invoke(it) }
            1 -> owner.currentStream?.let { owner.onStreamClick.invoke(it) }
            2 -> {
                val ctx = owner.context
                val epg = owner.currentEpg
                val lines = epg?.let {
                    listOfNotNull(
                        it.title?.takeIf { value -> value.isNotBlank() },
                        it.description?.takeIf { value -> value.isNotBlank() }
                    )
                }
                // Without an EPG entry, or with both title and description blank, the no-guide
                // text appears; the toast is short only when no entry exists.
                val text = lines
                    ?.let { row -> row.joinToString("\n") }
                    ?.takeIf { value -> value.isNotBlank() }
                    ?: ctx.getString(R.string.player_epg_no_guide)
                Toast.makeText(
                    ctx,
                    text,
                    if (epg == null) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
                ).show()
            }
            else -> owner.currentStream?.let { owner.onStreamSecondary.invoke(it) }
        }
    }
}
