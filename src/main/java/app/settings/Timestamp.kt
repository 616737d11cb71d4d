package app.settings

import android.content.Context
import android.widget.TextView

/** Helpers of the digit-by-digit PIN dialog. */
object Timestamp {

    /** Shows each slot: the digit under the cursor, "•" for other entered digits, "–" for empty ones; the cursor slot is selected. */
    @JvmStatic
    fun updatePinDisplay(context: Context, items: List<*>, state: DetailFragment) {
        items.forEachIndexed { i, item ->
            val view = item as? TextView ?: return@forEachIndexed
            view.text = when {
                !state.pinSet[i] -> "–"
                i == state.pinIndex -> state.pinValues[i].toString()
                else -> "•"
            }
            view.isSelected = i == state.pinIndex
        }
    }
}
