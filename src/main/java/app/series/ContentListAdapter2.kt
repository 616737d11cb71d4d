package app.series

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.ActionDispatcher
import app.dispatch.ClickDispatcher
import app.player.CategoryViewHolder2
import app.player.RegionCodePatterns
import app.player.ScrollToSelectionAction
import app.ui.ViewInflater
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import java.util.Locale

// Split out of ContentListAdapter (mode 1, a category sidebar). Out of the build: its holder CategoryViewHolder2 now
// belongs to app.browser.CategoryAdapter, the live player's category list, and no file builds this mode.
class ContentListAdapter2 : ListAdapter<Any, RecyclerView.ViewHolder> {
    val clickHandler: Function1<*, *>
    val focusHandler: Function<*>
    val mode: Int
    var selectedId: String? = null

    /**
     * Category mode has no stable ids, so getItemId falls back to RecyclerView's NO_ID.
     */
    constructor(onClick: ActionDispatcher, onFocus: ScrollToSelectionAction) : super(app.player.ItemDiffCallback.categoryCallback) {
        mode = 1
        clickHandler = onClick
        focusHandler = onFocus
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            else -> {
                val view = ViewInflater.inflate(parent, R.layout.item_category_sidebar, parent, false)
                CategoryViewHolder2(this, view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            else -> {
                val z_ = (holder as CategoryViewHolder2)
                val category = getItem(position) as XtreamCategory
        val a1 = category.category_id == selectedId
        val x = z_.adapter
        val w = z_.activeIndicator   // Selection indicator view
        val v = z_.categoryCode      // Short code
        val u = z_.categoryName
        val a3 = z_.itemView

        a3.isFocusable = true
        // When the resource is true, a touch first focuses the row instead of clicking it.
        a3.isFocusableInTouchMode = a3.resources.getBoolean(R.bool.ui_uses_dpad_focus)

        // A null name shows as "Unknown", and its short code is then "UNK".
        val name = category.category_name ?: "Unknown"

        // Always show the clean group/category name
        u.text = name
        u.visibility = View.VISIBLE

        // Always show short code (region code or word initials)
        val regionCode = RegionCodePatterns.pattern.find(name)?.let { it.groupValues[1].uppercase(Locale.ROOT) }
        // A region code match takes precedence over the fixed brand codes below.
        val shortCode = regionCode ?: when {
            name.startsWith("Favorite", ignoreCase = true) -> "FAV"
            name.startsWith("Netflix",  ignoreCase = true) -> "NFLX"
            name.startsWith("Amazon",   ignoreCase = true) -> "PRME"
            name.startsWith("Disney",   ignoreCase = true) -> "DSNY"
            else -> {
                // Split on spaces AND provider pipe/slash/dash separators
                val words = name.split(" ", "|", "/", "-").filter { it.isNotBlank() }
                // Initials come from at most three words: "Action | Drama / Kids" gives "ADK", and
                // "Sci-Fi Movies" gives "SFM".
                if (words.size >= 2) {
                    words.take(3).mapNotNull { it.firstOrNull()?.uppercaseChar() }.joinToString("")
                } else {
                    // Single-word names → first 3 characters uppercased
                    name.take(3).uppercase(Locale.ROOT).trim()
                }
            }
        }
        v.text = shortCode
        v.visibility = View.VISIBLE

        // Active indicator shown only when selected
        w.visibility = if (a1) View.VISIBLE else View.INVISIBLE
        // Alpha is reset along with visibility, so a recycled row that was shown as selected does
        // not keep its indicator.
        w.alpha = if (a1) 1f else 0f

        // Scale and highlight follow the focus at bind time, so rebinding a focused row keeps it
        // enlarged.
        val hasFocus = a3.hasFocus()

        // 5% scale on focus
        val scale = if (hasFocus) 1.05f else 1.0f
        a3.scaleX = scale
        a3.scaleY = scale

        z_.applyHighlight(hasFocus, a1)

        a3.setOnClickListener(ClickDispatcher(6, x, category))
        a3.setOnKeyListener(ViewKeyHandler(x, 1))
        a3.setOnFocusChangeListener(FocusChangeListener(z_, a1, 1))
            }
        }
    }
}
