package q2

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.series3.DetailState
import app.tmdb.TMDBClient
import app.ui.binding.DetailBinding
import com.debridxtream.tv.R

/**
 * The credits of the v2 series screen: the director line and the cast row (names from the
 * series' listing, comma separated); both hide when the listing has none.
 */
class QualityListener(
    val binding: DetailBinding,
    val owner: LifecycleOwner,
    val tmdb: TMDBClient,
    val state: DetailState,
    val toast: (String) -> Unit,
) {
    private var title: String? = null

    val adapterLazy = lazy { CastAdapter() }

    /** Shows [cast] (a comma-separated list of names) and [director] for series [title]. */
    fun bind(title: String?, cast: String?, director: String? = null) {
        this.title = title
        val names = cast?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
        adapterLazy.value.names = names
        binding.layoutCast.visibility = if (names.isEmpty()) View.GONE else View.VISIBLE
        binding.tvDirector.text = director ?: ""
        binding.layoutDirector.visibility = if (director.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /** The header's title and year changed (the episode's or the series'). */
    fun updateInfo(title: String?, year: String?) {
        this.title = title
    }

    class CastAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var names: List<String> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = names.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context)
            text.setPadding(0, 0, 24, 0)
            text.setTextColor(parent.context.getColor(R.color.detail_text))
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = names[position]
        }
    }
}
