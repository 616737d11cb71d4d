package app.ui

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.player.PosterPalette
import com.bumptech.glide.Glide

/** Binds a channel's logo cell: the name's tag on its palette colours, the logo drawn over it when there is one. */
object RowBinder {
    fun bind(container: FrameLayout, image: ImageView, text: TextView, name: String, logoUrl: String?) {
        text.text = PosterPalette.toTag(name)
        container.background = GradientDrawable(GradientDrawable.Orientation.TL_BR, PosterPalette.paletteFor(name))
            .apply { cornerRadius = 6f * container.resources.displayMetrics.density }
        // Rows are recycled: the previous channel's logo and pending load go first.
        Glide.with(image).clear(image)
        if (logoUrl.isNullOrBlank()) {
            image.visibility = View.GONE
        } else {
            image.visibility = View.VISIBLE
            Glide.with(image).load(logoUrl).into(image)
        }
    }
}
