/*
 * Each listener carries the screen, a value string and a kind; a click updates the screen's query
 * or filter state and then triggers its refresh.
 */
package app.dispatch

import android.view.View
import java.util.Locale

/**
 * Click on the search screen: kind 0 selects a filter tab, kind 1 types a key, kind 2 handles the
 * special keys (space, delete, clear).
 */
class SearchKeyListener(
    val screen: SearchFragment,
    val value: String,
    val kind: Int,
) : View.OnClickListener {

    /**
     * The value-first form always builds a special-key listener of kind 2.
     */
    constructor(value: String, screen: SearchFragment) : this(screen, value, 2)

    override fun onClick(view: View) {
        val f = screen
        when (kind) {
            // Reselecting the current filter does nothing; otherwise every tab is restyled by its
            // focus, and the last results are filtered again.
            0 -> if (f.selectedFilter != value) {
                f.selectedFilter = value
                for (tab in f.filterViews) {
                    f.styleFilterView(tab, tab.isFocused)
                }
                f.applyFilter(f.lastResults)
            }
            1 -> {
                var text = value
                // Letters are upper-cased with the root locale unless lower-case mode is on.
                if (!f.isLowerCase()) {
                    text = text.uppercase(Locale.ROOT)
                }
                f.typeKey(text)
            }
            else -> when (value) {
                "DEL" -> if (f.searchQuery.isNotEmpty()) { f.searchQuery = f.searchQuery.dropLast(1); f.onQueryChanged() }
                "SPACE" -> if (f.searchQuery.length < 32 && f.searchQuery.isNotEmpty()) { f.searchQuery += " "; f.onQueryChanged() }
                else -> if (f.searchQuery.isNotEmpty()) { f.searchQuery = ""; f.onQueryChanged() }
            }
        }
    }
}
