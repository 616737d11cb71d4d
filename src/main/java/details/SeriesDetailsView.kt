/*
 * Keeps the focused series and writes it into views that the fragment hands over as lambdas, cast
 * to their view types on each use. bind() stores the series and refreshes all text, reloading the
 * poster only when the series id changes; refresh() can also run alone to update the status line.
 */
package details

import android.widget.ImageView
import android.widget.TextView
import app.series.SeriesFragment
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo

/**
 * The series tab's summary of the focused series: title, plot, genre, rating, poster and a status
 * line (seasons and episodes, favourite). The views come from the fragment (ViewSupplier 0-3, 9, 6).
 */
class SeriesDetailsView(
    private val owner: SeriesFragment,
    private val title: () -> Any?,
    private val plot: () -> Any?,
    private val genre: () -> Any?,
    private val rating: () -> Any?,
    private val poster: () -> Any?,
    private val status: () -> Any?,
) {
    var series: XtreamSeriesInfo? = null
        private set

    fun bind(series: XtreamSeriesInfo) {
        // True on the first bind with an id (null against "12"), false when both ids are null.
        val changed = this.series?.series_id != series.series_id
        this.series = series
        refresh()
        if (changed) {
            val image = poster() as ImageView
            // A blank cover clears the image, so a previous poster does not stay.
            if (series.cover.isNullOrBlank()) image.setImageDrawable(null) else Glide.with(image).load(series.cover).into(image)
        }
    }

    fun refresh() {
        val series = series ?: return
        (title() as TextView).text = series.name ?: ""
        (plot() as TextView).text = series.plot ?: ""
        (genre() as TextView).text = series.genre ?: ""
        (rating() as TextView).text = series.rating?.takeIf { it.isNotBlank() }?.let { "★ $it" } ?: ""
        val id = series.series_id
        val context = owner.requireContext()
        @Suppress("UNCHECKED_CAST")
        val counts = id?.let { owner.extras.seriesMeta[it] ?: owner.viewModel.uiState.value.seriesCounts[it] }
        // Only a known id can be a favourite.
        val favorite = id != null && owner.viewModel.contentLoader.lookup(id)
        (status() as TextView).text = listOfNotNull(
            counts?.let { context.getString(R.string.f_series_seasons_episodes, it.first, it.second) },
            if (favorite) context.getString(R.string.phone_favourite) else null,
        ).joinToString(" · ")
    }
}
