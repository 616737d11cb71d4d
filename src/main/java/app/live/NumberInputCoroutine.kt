/*
 * Performs the delayed steps of numeric channel entry on a ChannelSelector. Kind 0 waits 900 ms
 * and then jumps to the typed channel. Any other kind only hides the number overlay after 700 ms.
 */
package app.live

import android.view.View
import kotlinx.coroutines.delay

/** Number input jump and debounced hiding of the number overlay. */
class NumberInputCoroutine(
    private val owner: ChannelSelector,
    private val kind: Int
) {
    suspend fun run() {
        when (kind) {
            0 -> {
                delay(900)
                val owner = owner
                val string = owner.inputBuffer.toString()
                val channelNumber = string.toIntOrNull()
                // The buffer is cleared and the overlay hidden even when the text does not parse.
                owner.inputBuffer.setLength(0)
                owner.numberOverlay?.setVisibility(View.GONE)

                if (channelNumber != null) {
                    val index = owner.channelAdapter.itemCount
                    if (index > 0) {
                        // Channel numbers are 1-based and clamped to the list. With 50 items,
                        // typing 75 gives index 49 and typing 0 gives index 0.
                        val channelIndex = (channelNumber - 1).coerceIn(0, index - 1)
                        owner.pendingPosition = channelIndex
                        owner.scrollInternal(channelIndex, 6)
                    }
                }
            }
            else -> {
                delay(700)
                owner.numberOverlay?.setVisibility(View.GONE)
            }
        }
    }
}
