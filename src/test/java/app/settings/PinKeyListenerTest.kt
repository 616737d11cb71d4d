/*
 * Drives PinKeyListener with synthetic key events and checks what it writes into a DetailFragment
 * that here only holds the PIN state: slot values, which slots are set, the cursor index and the
 * entered digits. It also checks the four digit TextViews, the confirm button's enabled and focus
 * state, and which keys the listener reports as consumed. The first constructor argument is an
 * uptime before which keys are swallowed; with 0 no key is held back.
 */
package app.settings

import android.app.Activity
import android.os.SystemClock
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PinKeyListenerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val state = DetailFragment()
    /**
     * The listener takes the slots as a list of Any?, so they are cast back to TextView when their
     * text is read.
     */
    private val digits = arrayListOf<Any?>(TextView(activity), TextView(activity), TextView(activity), TextView(activity))
    /**
     * Starts disabled so the tests can see the listener enable it; focusable in touch mode lets
     * the button take focus under Robolectric too.
     */
    private val confirm = Button(activity).apply { isFocusableInTouchMode = true; isEnabled = false }
    private val listener = PinKeyListener(0L, state, activity, digits, confirm)

    /**
     * Sends a key-down with the given repeat count and returns whether the listener consumed it.
     * The view argument is null, so the listener is exercised without a source view.
     */
    private fun press(code: Int, repeat: Int = 0) =
        listener.onKey(null, code, KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, code, repeat))

    @Test
    fun digitKeysFillTheSlotsAndConfirmOnTheLastGoesToTheButton() {
        assertTrue(press(KeyEvent.KEYCODE_1))
        assertTrue(press(KeyEvent.KEYCODE_NUMPAD_2))
        assertTrue(press(KeyEvent.KEYCODE_3))
        assertFalse(confirm.isEnabled)
        // The fourth digit fills the last slot: the cursor stays at index 3 and the button becomes
        // enabled. Slot 0 shows a mask dot, while slot 3 still shows its digit.
        assertTrue(press(KeyEvent.KEYCODE_4))
        assertEquals(3, state.pinIndex)
        assertTrue(confirm.isEnabled)
        assertEquals("1234", state.selection.joinToString(""))
        assertEquals("4", (digits[3] as TextView).text.toString())
        assertEquals("•", (digits[0] as TextView).text.toString())

        confirm.isEnabled = false
        // Confirm on the last, filled slot enables the button again and moves focus to it.
        assertTrue(press(KeyEvent.KEYCODE_DPAD_CENTER))
        assertTrue(confirm.isEnabled)
        assertTrue(confirm.isFocused)
    }

    @Test
    fun dpadStepsTheDigitAndMovesTheCursorAndOtherKeysPassThrough() {
        assertTrue(press(KeyEvent.KEYCODE_DPAD_UP))
        assertTrue(press(KeyEvent.KEYCODE_DPAD_UP))
        // Two ups leave the first slot at 1, and two downs then reach 9: 1 to 0, then 0 wraps to
        // 9.
        assertEquals(1, state.pinValues[0])
        assertTrue(press(KeyEvent.KEYCODE_DPAD_DOWN))
        assertTrue(press(KeyEvent.KEYCODE_DPAD_DOWN))
        assertEquals(9, state.pinValues[0])
        // confirm on an empty slot is consumed without moving
        assertTrue(press(KeyEvent.KEYCODE_DPAD_RIGHT))
        // Right moves the cursor to slot 1; Enter on that unset slot is consumed, and the index
        // stays 1.
        assertTrue(press(KeyEvent.KEYCODE_ENTER))
        assertEquals(1, state.pinIndex)
        // left past the first slot and unknown keys are not consumed
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        assertFalse(press(KeyEvent.KEYCODE_DPAD_LEFT))
        assertFalse(press(KeyEvent.KEYCODE_A))
        assertFalse(listener.onKey(null, KeyEvent.KEYCODE_5, KeyEvent(0L, 0L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5, 0)))
    }

    @Test
    fun repeatsAndKeysJustAfterOpeningAreSwallowed() {
        // A repeated key-down is consumed without effect; the pinSet check below confirms that
        // neither this key nor the locked one filled slot 0.
        assertTrue(press(KeyEvent.KEYCODE_7, repeat = 1))
        // A lock time 600 ms ahead of now swallows an otherwise valid digit.
        val locked = PinKeyListener(SystemClock.uptimeMillis() + 600, state, activity, digits, confirm)
        assertTrue(locked.onKey(null, KeyEvent.KEYCODE_7, KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 0)))
        assertFalse(state.pinSet[0])
    }
}
