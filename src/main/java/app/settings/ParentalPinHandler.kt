/*
 * Runs one step of a PIN prompt, chosen by kind, using the value the prompt returns. p1 is cast to
 * Boolean for kind 0 and to String otherwise, so a wrong type throws ClassCastException. Kinds 1
 * and 4 save a new PIN and kind 2 unlocks a session. Kind 3 checks the old PIN before asking for a
 * new one, and any other kind turns the filter off.
 */
package app.settings

import com.debridxtream.tv.R

internal class ParentalPinHandler(val controller: ParentalPinController, val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> controller.toggle(p1 as Boolean)
            1 -> { controller.parental.savePin(p1 as String); controller.showToast(R.string.s_pin_saved); controller.onDone() }
            2 -> {
                val resId = if (!controller.parental.verify(p1 as String)) {
                    R.string.s_pin_wrong
                } else {
                    // The session stays unlocked for 30 minutes.
                    val session = controller.parental.session
                    // With clock() at 1,000,000 the deadline becomes 2,800,000.
                    session.deadline = session.clock() + 1800000L
                    R.string.s_pin_unlocked
                }
                controller.showToast(resId)
                controller.onDone()
            }
            3 -> {
                // Neither branch calls onDone; on success the follow-up step is kind 4, which
                // does.
                if (!controller.parental.verify(p1 as String)) {
                    controller.showToast(R.string.s_pin_wrong)
                } else controller.run {
                    Timestamp.show(context, R.string.s_pin_set_title, null,
                        NewPinStep(context, ParentalPinHandler(this, 4), PinFlowAction(this, 4), 0))
                }
            }
            4 -> { controller.parental.savePin(p1 as String); controller.showToast(R.string.s_pin_saved); controller.onDone() }
            else -> controller.run {
                // Zeroing the deadline ends any session unlocked by kind 2.
                if (controller.parental.verify(p1 as String)) { controller.parental.prefs().edit().putBoolean("enabled", false).apply(); controller.parental.session.deadline = 0L; controller.showToast(R.string.s_pin_off) } else controller.showToast(R.string.s_pin_wrong)
                controller.onDone()
            }
        }
    }
}
