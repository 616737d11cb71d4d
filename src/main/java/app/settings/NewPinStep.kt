package app.settings

import android.content.Context
import com.debridxtream.tv.R

/**
 * Setting a new PIN: the PIN is typed twice. Step 0 takes the first entry and asks again; step 1
 * compares the second entry with [firstPin] and hands the PIN to [onPin], or calls [onMismatch].
 */
class NewPinStep(
    val context: Context,
    val onPin: (String) -> Unit,
    val onMismatch: () -> Any?,
    val step: Int,
    val firstPin: String = "",
) : (String) -> Unit {
    override fun invoke(pin: String) {
        if (step == 0) {
            Timestamp.show(context, R.string.s_pin_confirm_title, null, NewPinStep(context, onPin, onMismatch, 1, pin))
        } else if (pin == firstPin) {
            onPin(pin)
        } else {
            onMismatch()
        }
    }
}
