package app.player

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The channel of the zap list that is tuned, with its place in the list. */
data class ZapEntry(val index: Int, val channel: ZapChannel)

/**
 * The live screen's zap list (the channels of the category the channel was opened from) and the
 * channel tuned in it: channel up/down step through it and wrap at its ends, a typed number picks
 * the channel of that number (its 1-based place in the list).
 */
class ZapController {
    val state = MutableStateFlow<ZapState?>(null)
    private val _current = MutableStateFlow<ZapEntry?>(null)
    val current: StateFlow<ZapEntry?> = _current.asStateFlow()
    /** The stream ids of the live favourites (the screen follows the favourites store). */
    val favorites = MutableStateFlow<Set<String>>(emptySet())

    /** Marks the channel of [streamId] (else of EPG id [channelId]) as tuned; unknown ones leave the index. */
    fun selectChannel(channelId: String?, streamId: String) {
        val zap = state.value ?: return
        var index = zap.channels.indexOfFirst { it.streamId == streamId }
        if (index < 0) index = zap.channels.indexOfFirst { it.epgChannelId == channelId }
        if (index < 0) return
        state.value = zap.withIndex(index)
        _current.value = ZapEntry(index, zap.channels[index])
    }

    /** The channel [delta] places from the tuned one, wrapping around the list; null when it is empty. */
    fun step(delta: Int): ZapChannel? {
        val zap = state.value ?: return null
        val n = zap.channels.size
        if (n == 0) return null
        val from = if (zap.zapIndex in 0 until n) zap.zapIndex else 0
        return zap.channels[((from + delta) % n + n) % n]
    }

    /** The channel numbered [number] (1-based), or null when the list has no such number. */
    fun channelAtNumber(number: Int): ZapChannel? = state.value?.channels?.getOrNull(number - 1)
}

/**
 * The channel number typed on the remote's digits: up to four digits, a leading zero ignored, a
 * fifth digit starting a new number; [take] hands the number over once and clears it.
 */
class NumberEntry {
    private val digits = StringBuilder()

    /** Adds [digit]; returns the number typed so far, or null when the digit was ignored. */
    fun type(digit: Int): Int? {
        if (digits.isEmpty() && digit == 0) return null
        if (digits.length >= 4) digits.setLength(0)
        digits.append(digit)
        return digits.toString().toInt()
    }

    fun take(): Int? {
        val number = digits.toString().toIntOrNull()
        digits.setLength(0)
        return number
    }
}
