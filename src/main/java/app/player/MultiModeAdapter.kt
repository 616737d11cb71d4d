/*
 * Serves two row kinds from one adapter, and the constructor fixes which one. Every override then
 * branches on mode. In mode 1, source holds the row titles and items holds a values array of the
 * same length whose entries start as null. In the same mode, secondary holds the icons and
 * tertiary holds the h4.m_2 used for inflating, and a row's id is its position. In mode 2, items
 * is the FeaturedItem list that setItems replaces by diffing old against new, and source,
 * secondary and tertiary hold the focus, click and left-boundary callbacks wired into every card.
 */
package app.player

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dispatch.ClickDispatcher
import app.home.CardClickListener
import app.home.FeaturedFocusListener
import app.home.MixedDiffCallback
import app.home.RankedCardViewHolder
import app.media.FlagTables
import app.media2.UpdateCallback
import app.utils.AppPrefs
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern

/**
 * One adapter for two row kinds, fixed by the constructor: 1 settings entries, 2 ranked featured
 * cards (its mode 0, the live categories, is SurfCategoryAdapter). items, source, secondary and tertiary hold different types per mode, and
 * every cast below assumes the matching mode.
 */
class MultiModeAdapter : s4.q0_2 {

    /**
     * Set once by the chosen constructor to 1 or 2; each else branch below serves mode 2.
     */
    val mode: Int
    var items: Any
    val source: Any
    var secondary: Any? = null
    var tertiary: Any? = null

    constructor(m: h4.m_2, e: Array<String>, g: Array<Drawable?>) : super() {
        mode = 1
        tertiary = m
        source = e
        // Sized to the titles so that m can read the value at the same position as the title;
        // while an entry is null, that row's value view is hidden.
        items = arrayOfNulls<String>(e.size)
        secondary = g
    }

    constructor(
        onFocus: (Int, FeaturedItem) -> Unit,
        onClick: (FeaturedItem) -> Unit,
        onLeftBoundary: () -> Unit,
    ) : super() {
        mode = 2
        // Starts empty, so the row count is 0 until setItems supplies a list.
        items = emptyList<FeaturedItem>()
        source = onFocus
        secondary = onClick
        tertiary = onLeftBoundary
        v(true)
    }

    fun setItems(newItems: List<FeaturedItem>) {
        // List equality compares element by element, so an equal list skips both the diff and the
        // notifications.
        if (items == newItems) return
        // Meant for mode 2 only, because items is cast to a List. The diff is computed while items
        // still holds the old list, so the callback can compare old against new.
        val diff = s4.b_2.e(MixedDiffCallback(items as List<*>, newItems, 2))
        items = newItems
        // Changes are dispatched only after items is replaced, so the rebinds these notifications
        // trigger already read the new list.
        diff.b(UpdateCallback(this, 13))
    }

    /**
     * In mode 2 the id comes from AppPrefs.stableId of the item, the same value indexOfItemId
     * matches against.
     */
    override fun d(position: Int): Long {
        return when (mode) {
            1 -> position.toLong()
            2 -> AppPrefs.stableId((items as List<FeaturedItem>)[position])
            else -> super.d(position)
        }
    }

    override fun c(): Int {
        return when (mode) {
            // Counts the titles; the values array and the icon array are indexed by the same
            // positions, so they must be at least this long.
            1 -> (source as Array<String>).size
            else -> (items as List<FeaturedItem>).size
        }
    }

    override fun o(group: ViewGroup, viewType: Int): s4.n1_2 {
        when (mode) {
            1 -> {
                val h = tertiary as h4.m_2
                // Mode 1 inflates with the context of the stored h4.m_2 rather than with the
                // parent's context; viewType is ignored in both modes.
                val view = LayoutInflater.from(h.context).inflate(
                    R.layout.exo_styled_settings_list_item, group, false
                )
                return h4.i(h, view)
            }
            else -> {
                val view = LayoutInflater.from(group.context)
                    .inflate(R.layout.item_top_10_card, group, false)
                return RankedCardViewHolder(view)
            }
        }
    }

    override fun m(viewHolder: s4.n1_2, position: Int) {
        when (mode) {
            1 -> {
                val holder = viewHolder as h4.i
                val itemView = holder.a
                // The layout params are rebuilt and assigned on every bind, because a reused row
                // view may come back at a position with a different width rule.
                if (!shouldUseFullWidth(position)) {
                    s4.y0_2(0, 0)
                } else {
                    s4.y0_2(-1, -2)
                }.also { itemView.layoutParams = it }

                val titleView = holder.u
                val iconView = holder.w
                val valueView = holder.v
                titleView.text = (source as Array<String>)[position]

                val value = (items as Array<String?>)[position]
                // A null value or a null icon hides its view; otherwise the view gets the text or
                // drawable for this position.
                if (value == null) {
                    valueView.visibility = View.GONE
                } else {
                    valueView.text = value
                }

                val icon = (secondary as Array<Drawable?>)[position]
                if (icon == null) {
                    iconView.visibility = View.GONE
                } else {
                    iconView.setImageDrawable(icon)
                }
            }

            else -> {
                val holder = viewHolder as RankedCardViewHolder
                val item = (items as List<FeaturedItem>)[position]
                val onFocus = source as (Int, FeaturedItem) -> Unit
                val onClick = secondary as (FeaturedItem) -> Unit
                val onLeftBoundary = tertiary as () -> Unit

                val itemView = holder.a
                // Rank is 1-based: position 0 shows "1".
                holder.rankView.text = (position + 1).toString()
                holder.titleView?.text = item.title

                val rating = item.rating
                // For example, a rating of "8.1" becomes "★ 8.1", while a null or blank rating
                // gives an empty string; the same text fills both the subtitle and the bubble.
                val ratingText = if (rating != null && !rating.isBlank()) {
                    "★ $rating"
                } else {
                    ""
                }
                holder.subtitleView?.text = ratingText

                // The bubble is optional, and each of its text views is looked up by id on every
                // bind and skipped if it is absent.
                holder.infoBubble?.let { bubble ->
                    bubble.findViewById<TextView>(R.id.qi_title)?.text = item.title
                    bubble.findViewById<TextView>(R.id.qi_tag)?.text =
                        if (item.contentType == ContentType.SERIES) "SERIES" else "MOVIE"
                    bubble.findViewById<TextView>(R.id.qi_sub)?.text = ratingText
                }

                // Converts 4 dp to whole pixels: at density 2.0 this gives 8, and toInt truncates
                // any fraction.
                val padding = (4 * itemView.context.resources.displayMetrics.density).toInt()
                com.bumptech.glide.c_2.e(itemView.context)
                    .n(item.posterUrl)
                    .a(w6.f_2().j(e6.a_2.PREFER_RGB_565).B(n6.h_2(), n6.z_2(padding)))
                    .p(R.drawable.bg_card_focus_cyan)
                    .i(R.drawable.bg_card_focus_cyan)
                    .J(holder.posterView)

                // The listeners are replaced on every bind, so a reused view captures this
                // position's item and the adapter's callbacks.
                itemView.setOnClickListener(CardClickListener(6, onClick, item))
                itemView.setOnFocusChangeListener(FeaturedFocusListener(onFocus, position, item, holder))
                itemView.setOnKeyListener(KeyHandler(3, holder, onLeftBoundary))
            }
        }
    }

    /**
     * Reads tertiary as h4.m_2, so it is valid only in mode 1. Without z0 it returns false.
     * Position 0 depends on B0(13) and position 1 on both B0(30) and B0(29), while every later
     * position returns true.
     */
    fun shouldUseFullWidth(position: Int): Boolean {
        val h = tertiary as h4.m_2
        val z0 = h.z0 ?: return false
        return when (position) {
            0 -> (z0 as ai.o1_2).B0(13)
            1 -> (z0 as ai.o1_2).B0(30) && (h.z0 as ai.o1_2).B0(29)
            else -> true
        }
    }

    /** Position of the item whose stable id equals [stableItemId], or -1. */
    fun indexOfItemId(stableItemId: Long): Int {
        (items as List<FeaturedItem>).forEachIndexed { index, item ->
            if (AppPrefs.stableId(item) == stableItemId) return index
        }
        // The scan is linear and returns the first matching position, so if ids repeat, later
        // items are never found.
        return -1
    }
}
