/*
 * Caches the text views and progress bar of a single guide programme row, each looked up once by
 * id at inflation, and keeps the ProgramListAdapter that created it.
 */
package app.guide2

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R

class ProgramViewHolder(
    val adapter: ProgramListAdapter,
    view: View,
) : RecyclerView.ViewHolder(view) {
    val timeView: TextView = view.findViewById(R.id.phone_pg_time)
    val titleView: TextView = view.findViewById(R.id.phone_pg_title)
    val badgeView: TextView = view.findViewById(R.id.phone_pg_badge)
    val durationView: TextView = view.findViewById(R.id.phone_pg_duration)
    val progress: ProgressBar = view.findViewById(R.id.phone_pg_progress)
}
