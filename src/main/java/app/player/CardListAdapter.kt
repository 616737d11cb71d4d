/*
 * Turns a list of LibraryCard values into card views: o inflates the card layout into a
 * LibraryCardHolder, m fills that holder from the card at the given position, and c reports the
 * list length. Each bind rebuilds the rounded backgrounds, badge, poster load, highlight indicator
 * and both listeners from scratch, so a reused holder keeps nothing from its previous card. items
 * is the only state and is read on every call.
 */
package app.player

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.dispatch4.ActionRunnable
import app.settings.ViewClickListener
import app.flow2.MultiFocusListener
import app.images.RowBinder
import app.ui2.CardPalette
import app.ui2.LibraryCard
import app.ui2.LibraryCardHolder
import app.ui2.StopGradientShaderFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.debridxtream.tv.R

/**
 * Binds LibraryCard items (its mode 0, the ON AIR rows, is OnAirAdapter). items must be a List of the
 * matching type before the adapter is queried, or the casts throw.
 */
class CardListAdapter(val mode: Int) : s4.q0_2<s4.n1_2>() {
    var items: Any? = null

    override fun o(parent: ViewGroup, viewType: Int): s4.n1_2 {
        when (this.mode) {
            else -> {
                // Inflating with attachToRoot false applies the parent's layout params but leaves
                // attaching the view to the caller.
                return LibraryCardHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_stremio_library_card, parent, false))
            }
        }
    }

    override fun m(holder: s4.n1_2, position: Int) {
        when (this.mode) {
            else -> {
                val cardHolder = holder as LibraryCardHolder
                val card = (this.items as List<*>)[position] as LibraryCard
                val cardView = cardHolder.card
                // Wraps the position into the 12-color palette.
                val colorIndex = (position % 12 + 12) % 12
                // For position 14 the index is 2; the added 12 only matters if the remainder is
                // negative.
                val color = CardPalette.colors[colorIndex]
                val density = cardHolder.density
                val background = PaintDrawable()
                background.setShape(RectShape())
                background.setCornerRadius(5.0f * density)
                // The second color keeps the RGB bits and forces alpha to 0x88, so 0xFF3366CC
                // becomes 0x883366CC for the far end of the gradient.
                background.setShaderFactory(GradientShaderFactory(color, (color and 0xffffff) or 0x88000000.toInt(), 1))
                cardView.background = background
                val overlay = cardHolder.overlay
                val shade = PaintDrawable()
                shade.setShape(RectShape())
                shade.setCornerRadius(5.0f * density)
                shade.setShaderFactory(StopGradientShaderFactory(0, 0.55f))
                overlay.background = shade
                cardHolder.title.text = card.title
                cardHolder.subtitle.text = card.subtitle
                val badge = cardHolder.badge
                badge.text = card.badgeText
                badge.setTextColor(card.badgeTextColor)
                val badgeBackground = GradientDrawable()
                badgeBackground.setCornerRadius(density * 1.5f)
                badgeBackground.setColor(card.badgeColor)
                badge.background = badgeBackground
                val poster = cardHolder.poster
                // RGB_565 decoding uses two bytes per pixel instead of four, at the cost of any
                // transparency in the poster.
                Glide.with(poster).load(card.posterUrl).format(DecodeFormat.PREFER_RGB_565).into(poster)
                val indicator = cardHolder.indicator
                val highlighted = card.highlighted
                indicator.visibility = if (highlighted) View.VISIBLE else View.GONE
                // The action is posted to the view's queue instead of running during binding;
                // cards that are not highlighted post nothing.
                if (highlighted) {
                    cardView.post(ActionRunnable(11, cardHolder, card))
                }
                // Both listeners are replaced on every bind, so click and focus handling always
                // refers to this card and holder rather than to a previously bound one.
                cardView.setOnClickListener(ViewClickListener(card, 21))
                cardView.onFocusChangeListener = MultiFocusListener(cardHolder, 7)
            }
        }
    }

    /**
     * Both branches return the same size, so items must be a List whatever the mode.
     */
    override fun c(): Int {
        when (this.mode) {
            0 -> {
                return (this.items as List<*>).size
            }
            else -> {
                return (this.items as List<*>).size
            }
        }
    }
}
