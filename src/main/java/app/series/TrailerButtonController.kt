package app.series

import androidx.appcompat.widget.AppCompatButton
import app.trailer.YoutubeUrls
import app.ui.ComponentContainer
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity

/**
 * Gates the trailer button of the series detail screen.
 */
class TrailerButtonController(
    private val activity: SeriesDetailActivity,
    private val vmp: ComponentContainer,
    private val secondaryButton: AppCompatButton,
    private val supplier: SeriesDetailSupplier,
) {

    /** Trailer URL found for the current item, if any. */
    var trailerUrl: String? = null

    /** True while a trailer lookup is running. */
    var isFetchingTrailer: Boolean = false

    /**
     * The button is enabled only when a trailer is available (a parsable trailer URL or a numeric
     * id on the item) and no lookup is running; otherwise it is disabled and dimmed.
     */
    fun updateButtonState() {
        // A numeric tmdbId alone is enough to count as having a trailer, even when no URL parses.
        val hasTrailer = YoutubeUrls.parse(trailerUrl) != null ||
            supplier.details.tmdbId?.toIntOrNull() != null
        val enabled = hasTrailer && !isFetchingTrailer

        secondaryButton.isEnabled = enabled
        // Disabled means dimmed to 45% opacity and not clickable.
        secondaryButton.alpha = if (enabled) 1f else 0.45f
    }
}

