package app.settings

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.debridxtream.tv.R

/** Helpers of the PIN dialogs. */
object Timestamp {

    /**
     * Asks for a four-digit PIN under [titleRes]; OK hands a valid entry to [onPin] (ClickActions
     * mode 0 checks it). With [forgot], a third button opens PIN recovery.
     */
    @JvmStatic
    fun show(context: Context, titleRes: Int, forgot: (() -> Unit)?, onPin: (String) -> Unit) {
        val input = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            filters = arrayOf(InputFilter.LengthFilter(4))
            hint = context.getString(R.string.s_pin_hint)
            id = R.id.pin_input
        }
        val builder = AlertDialog.Builder(context)
            .setTitle(titleRes)
            .setView(input)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
        if (forgot != null) builder.setNeutralButton(R.string.s_pin_reset_title) { _, _ -> forgot() }
        val dialog = builder.create()
        dialog.setOnShowListener(PinConfirmShowListener(dialog, input, onPin, context))
        dialog.show()
    }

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
