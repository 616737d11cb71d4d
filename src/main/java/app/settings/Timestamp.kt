package app.settings

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
        // With a remote (D-pad) the PIN is entered digit by digit instead of typed.
        if (context.resources.getBoolean(R.bool.ui_uses_dpad_focus)) return showDigits(context, titleRes, forgot, onPin)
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

    /**
     * The digit-by-digit PIN dialog: four slots under [titleRes] set with the remote's digits or
     * up/down (PinKeyListener); OK, enabled once every slot is set, hands the PIN to [onPin].
     */
    @JvmStatic
    fun showDigits(context: Context, titleRes: Int, forgot: (() -> Unit)?, onPin: (String) -> Unit) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_pin_digits, null)
        val slots = view.findViewById<ViewGroup>(R.id.pin_digits)
        val items = ArrayList<View>((0 until slots.childCount).map { slots.getChildAt(it) })
        val state = DetailFragment(items.size)
        val builder = AlertDialog.Builder(context)
            .setTitle(titleRes)
            .setView(view)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
        if (forgot != null) builder.setNeutralButton(R.string.s_pin_reset_title) { _, _ -> forgot() }
        val dialog = builder.create()
        dialog.setOnShowListener(PinDialogShowListener(dialog, context, items, state, view, DeferredAction(state, dialog, onPin, 0)))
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
