/*
 * Shows a rotating hero banner. bind() takes the slide at selectedIndex, starts a Glide load of
 * its backdrop, fills the text views and then resizes the page dots to mark that index.
 * autoPlayRunnable moves selectedIndex on by one, wrapping modulo the slide count, rebinds, and
 * reposts itself every 5000 ms on a main-looper Handler. slides and selectedIndex are therefore
 * shared by bind(), updateDots() and the timer, and slides must be set before bind() shows
 * anything.
 */
package app.ui2

import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.debridxtream.tv.R
import java.util.Locale

/**
 * Holds the hero banner views and binds them to the currently selected slide.
 */
internal class HeroBannerHolder(
    val host: LiveFragment,
    val itemView: View
) {
    val backdropImage: ImageView = itemView.findViewById(R.id.iv_hero_background)
    @Suppress("UNUSED")
    val _pulseDot = itemView.findViewById<View>(R.id.hero_pulse_dot)
    val eyebrowLabel: TextView = itemView.findViewById(R.id.hero_label)
    val titleView: TextView = itemView.findViewById(R.id.heroTitle)
    val ratingView: TextView = itemView.findViewById(R.id.hero_rating)
    val metaView: TextView = itemView.findViewById(R.id.hero_meta)
    val badge4k: TextView = itemView.findViewById(R.id.hero_badge_4k)
    val badgeDolby: TextView = itemView.findViewById(R.id.hero_badge_dolby)
    val genresRow: LinearLayout = itemView.findViewById(R.id.hero_genres_row)
    val descriptionView: TextView = itemView.findViewById(R.id.hero_description)
    val dotsContainer: LinearLayout = itemView.findViewById(R.id.hero_dots)
    val contentContainer: LinearLayout = itemView.findViewById(R.id.heroContentContainer)

    @JvmField var slides: List<StremioHeroSlide> = emptyList()
    /** The title|backdrop key of each slide, to tell a new slide list from the shown one. */
    var slideKeys: List<String> = emptyList()
    /**
     * Read by bind() through getOrNull, so an index outside slides makes bind() return without
     * changing any view.
     */
    @JvmField var selectedIndex = 0
    var pulseAnimator: ObjectAnimator? = null

    var pendingItem: Any? = emptyList<Any>()

    val handler = Handler(Looper.getMainLooper())
    val autoPlayRunnable: Runnable = Runnable {
        if (slides.isNotEmpty()) {
            // With 3 slides, index 2 wraps to 0, so the banner cycles back to the first slide.
            selectedIndex = (selectedIndex + 1) % slides.size
            bind()
        }
        // This reposts even when slides is empty, so the loop keeps running until the runnable is
        // removed from the handler.
        handler.postDelayed(autoPlayRunnable, 5000)
    }

    fun bind() {
        val item = slides.getOrNull(selectedIndex) ?: return

        fun applyBindingState(item: StremioHeroSlide) {
            val formatter = DefaultTitleFormatter
            eyebrowLabel.text = itemView.context.getString(
                if (item.isSeries) R.string.hero_eyebrow_series else R.string.hero_eyebrow_featured
            )
            titleView.setText(formatter.format(item.title))

            // Blank, "0" and "0.0" ratings hide the rating view instead of showing a zero score.
            val showRating = item.rating != null && item.rating.isNotBlank() &&
                item.rating != "0" && item.rating != "0.0"
            ratingView.isVisible = showRating
            if (showRating) {
                // A numeric rating such as " 8" trims and parses to 8.0 and shows as "⭐ 8.0", and
                // Locale.US keeps the dot separator. A non-numeric rating is shown unchanged.
                val ratingNum = item.rating?.trim()?.toDoubleOrNull()
                ratingView.text = "⭐ ${ratingNum?.let { "%.1f".format(Locale.US, it) } ?: item.rating}"
            }

            metaView.text = item.meta

            // The badges and the genres row are hidden on every bind, whatever the slide holds.
            badge4k.isVisible = false
            badgeDolby.isVisible = false

            genresRow.isVisible = false

            descriptionView.text = item.description ?: host.getString(R.string.c_hero_desc_fallback)
        }

        Glide.with(host)
            .load(item.backdropUrl)
            .format(DecodeFormat.PREFER_RGB_565)
            .override(960, 540)
            .transition(DrawableTransitionOptions.withCrossFade(500))
            .into(backdropImage)

        applyBindingState(item)

        updateDots()
    }

    fun updateDots() {
        val density = itemView.resources.displayMetrics.density
        for (i in 0 until dotsContainer.childCount) {
            val dot = dotsContainer.getChildAt(i)
            val lp = dot.layoutParams
            // At density 2.0, the selected dot becomes 24 px wide and every other dot 8 px.
            val widthDp = if (i == selectedIndex) 12f else 4f
            lp.width = (widthDp * density).toInt()
            dot.layoutParams = lp
            dot.setBackgroundResource(
                if (i == selectedIndex) R.drawable.stremio_hero_dot_active
                else R.drawable.stremio_hero_dot
            )
        }
    }

}
