package com.renvalor.debridxtreamiptv.ui.debrid.stremio

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.RowFocusRunnable
import com.debridxtream.tv.R

/**
 * Vertical list of rows that handles D-pad navigation itself:
 * up/down moves between rows and aligns the target row with the top,
 * left/right moves between a row's last item and its "see all" button.
 */
class TopAlignRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : RecyclerView(context, attrs, 0) {

    // Index of the last focused item within a row
    var focusedItemIndex = 0

    // Current target row position
    @JvmField var targetPosition = -1

    // ── Vertical D-pad ────────────────────────────────────────────────────

    fun moveFocusRow(direction: Int): Boolean {
        // Without a focused view or a row to hold it, the key falls through to default handling.
        val focused = findFocus() ?: return false
        val focusedRow = findContainingItemView(focused) ?: return false
        val adapterPos = getChildAdapterPosition(focusedRow)
        // With -1 the move is abandoned and the key falls through to default handling.
        if (adapterPos == -1) return false

        // Track which item is focused in the current row
        val rowItems = focusedRow.findViewById<RecyclerView>(R.id.rv_stremio_row_items)
        if (rowItems != null) {
            val focusedItem = rowItems.findContainingItemView(focused)
            if (focusedItem != null) {
                val itemPos = rowItems.getChildAdapterPosition(focusedItem)
                if (itemPos != -1) focusedItemIndex = itemPos
            }
        }

        // Direction is -1 for up and 1 for down, so from row 0 going up this gives -1.
        val target = adapterPos + direction
        if (target < 0) {
            // Above first row → focus the hero play button
            return rootView?.findViewById<View>(R.id.heroPlayBtn)?.requestFocus() ?: false
        }
        // Past the last row the key is still consumed, so focus stays on the bottom row instead of
        // leaving the list.
        if (target >= (adapter?.itemCount ?: 0)) return true
        // The saved item index is reused for the target row, so vertical moves keep the same
        // column.
        scrollRowToPosition(target, focusedItemIndex)
        return true
    }

    /**
     * Scroll a row to the top, then post the focus of the given item in it.
     */
    fun scrollRowToPosition(rowPos: Int, itemIndex: Int) {
        // Align the row with the top edge immediately
        targetPosition = rowPos
        (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(rowPos, paddingTop)

        // Deferred until the scroll has been laid out
        post(RowFocusRunnable(this, rowPos, itemIndex))
    }

    // ── Horizontal D-pad + Vertical override ─────────────────────────────

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Only key-down events are intercepted; key-up events always reach the default dispatch.
        if (event?.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    // A false result lets the key fall through to default handling.
                    if (moveFocusRow(-1)) return true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (moveFocusRow(1)) return true
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    val focused = findFocus()
                    // If focused on row_see_all — jump back to the last item of the row
                    if (focused != null && focused.id == R.id.row_see_all) {
                        val row = findContainingItemView(focused)
                        val rowItems = row?.findViewById<RecyclerView>(R.id.rv_stremio_row_items)
                        if (rowItems != null) {
                            val lastIndex = (rowItems.adapter?.itemCount ?: 0) - 1
                            if (lastIndex >= 0) {
                                // Remembered so a later up/down move starts from the last column.
                                focusedItemIndex = lastIndex
                                // Bring the last item into view
                                rowItems.scrollToPosition(lastIndex)
                                // Deferred until the scroll has been laid out
                                rowItems.post { focusItem(rowItems, lastIndex) }
                                return true
                            }
                        }
                    }
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    val focused = findFocus()
                    // Horizontal: check if last item → jump to row_see_all
                    if (focused != null) {
                        val row = findContainingItemView(focused)
                        if (row != null) {
                            val rowItems = row.findViewById<RecyclerView>(R.id.rv_stremio_row_items)
                            if (rowItems != null) {
                                val item = rowItems.findContainingItemView(focused)
                                if (item != null) {
                                    val itemPos = rowItems.getChildAdapterPosition(item)
                                    val lastPos = (rowItems.adapter?.itemCount ?: 0) - 1
                                    // The -1 check also keeps an empty row, where lastPos is -1,
                                    // from matching.
                                    if (itemPos != -1 && itemPos == lastPos) {
                                        val seeAll = row.findViewById<View>(R.id.row_see_all)
                                        // If "see all" is hidden, not focusable or refuses focus,
                                        // the key falls through to default handling.
                                        if (seeAll != null && seeAll.visibility == View.VISIBLE && seeAll.isFocusable) {
                                            if (seeAll.requestFocus()) return true
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    // ── Initial focus ─────────────────────────────────────────────────────

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        val itemCount = adapter?.itemCount ?: 0
        // An empty list has no row to land on, so the default focus search is used.
        if (itemCount <= 0) {
            return super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
        }
        // Entering the list always lands on row 0, at the item index last focused in any row.
        scrollRowToPosition(0, focusedItemIndex)
        return true
    }

    // ── Prevent automatic scrolling to focused children ──────────────────

    override fun requestChildRectangleOnScreen(child: View, rect: Rect, immediate: Boolean): Boolean {
        // Block it entirely. We handle all vertical scroll in moveFocusRow().
        return false
    }

    companion object {
        /**
         * Focus the item at [position] of a row, preferring its poster card.
         * Falls back to the row's first child when that item has no view.
         */
        @JvmStatic
        fun focusItem(rowItems: RecyclerView, position: Int) {
            // If no view exists for that position, the first attached child is used; with no
            // children nothing gets focus.
            val item: View? = rowItems.findViewHolderForAdapterPosition(position)?.itemView ?: rowItems.getChildAt(0)
            val poster = item?.findViewById<View>(R.id.poster_card)
            (poster ?: item)?.requestFocus()
        }
    }
}
