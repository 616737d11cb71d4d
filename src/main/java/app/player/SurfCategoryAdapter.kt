/*
 * Binds a list of categories to the rows of the live surf overlay's category drawer. setCategories
 * replaces the list, the selection key and the per-category counts together, then rebinds every
 * row. onBindViewHolder works out each row's flag or short code from the category name alone. It
 * shows a pluralised count when the count map has the category's id, and styles the row as
 * selected when its id equals secondary. A click hands the bound category to the callback given at
 * construction.
 */
package app.player

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.media.FlagTables
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern

/**
 * The categories drawer of the live surf overlay (was MultiModeAdapter mode 0): each category with
 * its country flag (or a short code), its channel count and the selected one marked. tertiary holds
 * the counts keyed by category id, secondary the id of the selected category.
 */
class SurfCategoryAdapter : RecyclerView.Adapter<CategoryViewHolder> {

    /**
     * Held as Any and cast to List<XtreamCategory> wherever it is read, so anything else stored
     * here fails at the cast in getItemCount or onBindViewHolder.
     */
    var items: Any
    val source: Any
    var secondary: Any? = null
    var tertiary: Any? = null

    constructor(callback: CategoryCallback) : super() {
        items = emptyList<XtreamCategory>()
        tertiary = emptyMap<String, Int>()
        source = callback
    }

    fun setCategories(categories: List<XtreamCategory>, contentType: String?, counts: Map<String, Int>?) {
        items = categories
        // The contentType argument is what each row compares its category id against to decide
        // whether it is the selected row.
        secondary = contentType
        // A null count map becomes empty, so the lookup in onBindViewHolder never casts null and
        // every row just hides its count.
        tertiary = counts ?: emptyMap<String, Int>()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = (items as List<XtreamCategory>).size

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(group.context)
            .inflate(R.layout.item_live_surf_category, group, false)
        return CategoryViewHolder(this, view)
    }

    override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
        val holder = viewHolder as CategoryViewHolder
        val category = (items as List<XtreamCategory>)[position]
        val nameText = holder.nameText
        val countText = holder.countText
        val abbrText = holder.abbrText
        val flagImage = holder.flagImage
        val rowAdapter = holder.adapter
        val itemView = holder.itemView
        val context: Context = itemView.context
        // A category with a null id is never selected, even when secondary is also null.
        val selected = category.category_id != null
            && category.category_id == rowAdapter.secondary as String?

        val categoryName = category.category_name ?: "Unknown"
        nameText.text = categoryName

        val flagResId = resolveCountryFlag(categoryName)
        if (flagResId != null) {
            flagImage.setImageResource(flagResId)
            flagImage.visibility = View.VISIBLE
            abbrText.visibility = View.GONE
        } else {
            flagImage.visibility = View.GONE
            abbrText.visibility = View.VISIBLE
            // With no flag, the text code falls back to "#" when resolveCountryCode finds nothing.
            abbrText.text = resolveCountryCode(categoryName) ?: "#"
        }

        val categoryId = category.category_id
        val count = if (categoryId != null) {
            (rowAdapter.tertiary as Map<String, Int>)[categoryId]
        } else {
            null
        }
        if (count != null) {
            countText.visibility = View.VISIBLE
            // count is both the plural quantity and the format argument, so 1 and 12 each get
            // their own plural form.
            countText.text = countText.context.resources.getQuantityString(
                R.plurals.p_channel_count, count, count
            )
        } else {
            countText.visibility = View.GONE
        }

        holder.chevronImage.visibility = if (selected) View.VISIBLE else View.GONE
        itemView.isActivated = selected

        app.live.BackgroundUtils.setRowBackground(
            itemView, category.category_name, selected, R.drawable.bg_live_surf_row, 6f
        )
        holder.accentView.setBackgroundResource(
            if (selected) R.color.neon_cyan else android.R.color.transparent
        )
        nameText.setTextColor(
            ContextCompat.getColor(
                context,
                if (!selected) R.color.live_osd_text_primary else R.color.neon_cyan
            )
        )
        // The listener captures this bind's category, so a recycled view reports the category it
        // shows now.
        itemView.setOnClickListener { (rowAdapter.source as CategoryCallback).invoke(category) }
    }

    /** Matches a category name to a flag drawable, or null when no country is recognised. */
    private fun resolveCountryFlag(categoryName: String): Int? {
        val upper = categoryName.trim().uppercase(Locale.getDefault())
        val decomposed = Normalizer.normalize(upper, Normalizer.Form.NFD)
        // Strip accents so keyword matching works on plain letters.
        val normalized = Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(decomposed).replaceAll("")
        // The first keyword found anywhere in the name wins, so the table's order settles
        // overlaps, and keywords win over any code prefix.
        val keywordMatch = FlagTables.flagKeywords.firstOrNull { normalized.contains(it.first) }
        if (keywordMatch != null) {
            return keywordMatch.second
        }
        // Without a '|' this is empty, so only prefixed names yield a code; e.g. "IUK | NEWS"
        // gives "IUK", then "UK" after the drop, then "GB" after the remapping.
        var code = normalized.substringBefore('|', "").trim()
        // A three-letter code starting with "I" loses its first letter.
        if (code.length == 3 && code.startsWith("I")) {
            code = code.drop(1)
        }
        code = when (code) {
            "SU", "SW" -> "SE"
            "UK" -> "GB"
            "ALB" -> "AL"
            "USA" -> "US"
            else -> code
        }
        // When the code table has no entry, spelled-out US and UK names are the last resort;
        // anything else returns null and the row shows a text code instead.
        return FlagTables.flagsByCode[code]
            ?: if (normalized.contains("UNITED STATES") || normalized.contains("USA")) {
                R.drawable.flag_us
            } else if (normalized.contains("UNITED KINGDOM") || normalized.contains("BRITAIN")
                || normalized.contains("ENGLAND")
            ) {
                R.drawable.flag_gb
            } else {
                null
            }
    }

    /** Short text shown in place of a flag; null when nothing usable is found. */
    private fun resolveCountryCode(categoryName: String): String? {
        val trimmed = categoryName.trim()
        val upper = trimmed.uppercase(Locale.getDefault())
        val lower = trimmed.lowercase(Locale.getDefault())
        // Only unaccented A–Z letters count, so "U.K." yields exactly two letters and returns "UK"
        // at once.
        val letters = upper.filter { it in 'A'..'Z' }
        if (letters.length == 2) {
            return letters
        }
        val keywordMatch = FlagTables.codeKeywords.firstOrNull { lower.contains(it.first) }
        if (keywordMatch != null) {
            return keywordMatch.second
        }
        val firstWord = trimmed.split(" ").firstOrNull() ?: return null
        // Takes the first two characters of the first word, e.g. "Sports Live" gives "SP"; a blank
        // result becomes null.
        return firstWord.take(2).uppercase(Locale.getDefault()).takeIf { !it.isBlank() }
    }
}
