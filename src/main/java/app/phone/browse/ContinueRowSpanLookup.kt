package app.phone.browse

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Sizes assume three columns. Positions run through the continue row, then the placeholders, then
 * the grid items.
 */
class ContinueRowSpanLookup(private val fragment: PhoneBrowseFragment) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(p1: Int): Int {
        val n = fragment.continueRow.itemCount
        // continue-row cards and anything after the grid: full width (3)
        if (p1 < n || p1 >= n + fragment.skeleton.itemCount + fragment.adapter.itemCount) return 3
        // placeholders and grid items: one of the three columns
        return 1
    }
}
