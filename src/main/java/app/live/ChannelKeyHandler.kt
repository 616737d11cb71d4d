/*
 * Handles key presses on the classic list's channel rows and returns whether each one was
 * consumed. It works through the PlayerHolder's ChannelSelector and shares that selector's input
 * buffer, number overlay, pending position and navigation job. UP and DOWN move the selection,
 * while LEFT and RIGHT return what the selector's callbacks return. Digits build a channel number
 * and letters search forward for a channel name. Each accepted digit or matching letter shows on
 * the overlay and replaces the navigation job with a new NumberInputCoroutine in the view's
 * lifecycle scope.
 */
package app.live

import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.media.TitleNormalizer
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import kotlinx.coroutines.launch

/**
 * The classic list's channel keys (split out of app.ui.b_2, where it was the else-branch): D-pad
 * moves, number entry and the letter jump to the next channel whose name starts with that letter.
 */
class ChannelKeyHandler(private val b: PlayerHolder) : (Int, Int, KeyEvent) -> Boolean {
    /**
     * p1 is the position of the row the key came from. Both the UP check and the letter search's
     * starting point depend on it.
     */
    override fun invoke(p1: Int, p2: Int, p3: KeyEvent): Boolean {
                val itemId = p1 as Int
                val keyCode = p2 as Int
                val event = p3 as KeyEvent

                var consumed = false
                val input = b.channelSelector
                // Without a selector, which exists only once the view is created, no key is
                // consumed.
                if (input != null) {
                    val numberInput = input.numberOverlay
                    val owner = input.fragment
                    val adapter = input.channelAdapter
                    val buffer = input.inputBuffer

                    consumed = when {
                        // Only ACTION_DOWN events are handled; key-up events fall through as not
                        // consumed.
                        event.action != KeyEvent.ACTION_DOWN -> false

                        keyCode == KeyEvent.KEYCODE_DPAD_UP -> when {
                            // On item 0, UP clears the pending position and its result comes from onUp.
                            itemId == 0 -> {
                                input.pendingPosition = null; input.onUp.invoke()
                            }

                            else -> {
                                input.moveSelectionBy(itemId, -1); true
                            }
                        }

                        keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> {
                            input.moveSelectionBy(itemId, 1); true
                        }

                        keyCode == KeyEvent.KEYCODE_DPAD_LEFT -> {
                            input.pendingPosition = null; input.onLeft.invoke()
                        }

                        // Unlike LEFT, RIGHT leaves the pending position as it is.
                        keyCode == KeyEvent.KEYCODE_DPAD_RIGHT -> input.onRight.invoke()

                        keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                            val digit = keyCode - KeyEvent.KEYCODE_0
                            if (adapter.itemCount > 0) {
                                val current = buffer.toString()
                                // A 0 pressed with an empty buffer is dropped, so numbers never
                                // start with a zero. A fifth digit starts a new number: buffer
                                // "1234" plus 5 gives "5", while "12" plus 3 gives "123".
                                val next = if (current.isEmpty() && digit == 0) null
                                else {
                                    (if (current.length >= 4) "" else current) + digit
                                }
                                if (next != null) {
                                    buffer.setLength(0)
                                    val display = buffer.append(next).toString()
                                    numberInput?.text = display
                                    numberInput?.visibility = View.VISIBLE
                                    // The previous job is cancelled first, so only the newest
                                    // entry's coroutine runs. It is tied to the view's lifecycle.
                                    input.navigation?.cancel(null)
                                    input.navigation =
                                        owner.viewLifecycleOwner.lifecycleScope.launch { NumberInputCoroutine(input, 0).run() }
                                }
                            }
                            // Digits are consumed even when the list is empty or a leading 0 is
                            // ignored.
                            true
                        }

                        keyCode in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z -> {
                            // Lower-case letter for the pressed key.
                            val ch = Char(keyCode + 68)
                            // Any letter ends a pending number entry, whether or not a channel
                            // matches.
                            input.navigation?.cancel(null)
                            buffer.setLength(0)
                            val channels = adapter.snapshot().items
                            if (channels.isNotEmpty()) {
                                val names = channels.map { (it as XtreamStream).name }
                                val startIdx = itemId
                                var firstMatch: Int? = null
                                val count = names.size
                                if (count != 0) {
                                    // The search starts after the current row, wraps around and
                                    // checks the current row last. With 5 rows and itemId 3, it
                                    // checks 4, 0, 1, 2, 3. Pressing the same letter again
                                    // therefore moves to the next match.
                                    for (i in 1..count) {
                                        val idx = (startIdx + i).mod(count)
                                        val name = names[idx]
                                        // The lead is the first letter of the normalized name, in
                                        // lower case. Names with no letter never match.
                                        val lead =
                                            TitleNormalizer.normalize(name)
                                                .firstOrNull { it.isLetter() }
                                                ?.lowercaseChar()
                                        if (lead == ch) {
                                            firstMatch = idx
                                            break
                                        }
                                    }
                                }
                                if (firstMatch != null) {
                                    val chText = ch.toString().uppercase()
                                    numberInput?.text = chText
                                    numberInput?.visibility = View.VISIBLE
                                    input.navigation?.cancel(null)
                                    input.navigation = owner.viewLifecycleOwner.lifecycleScope.launch { NumberInputCoroutine(input, 1).run() }
                                    // Mode 1 marks a letter jump to NumberInputCoroutine; digit
                                    // entry uses 0.
                                    val matchIdx = firstMatch!!
                                    // The pending position is set before focus moves to the match.
                                    input.pendingPosition = matchIdx
                                    input.scrollInternal(matchIdx)
                                }
                            }
                            // Consumed even when no channel matches.
                            true
                        }

                        else -> false
                    }
                }
                // False unless a branch above handled the key.
                return consumed
    }
}
