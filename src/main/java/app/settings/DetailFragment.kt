package app.settings

/**
 * State of the digit-by-digit PIN entry: a value and a set flag per slot and the slot under the
 * cursor. (Not a Fragment; the name is the one its callers use.)
 */
class DetailFragment(length: Int = 4) {
    @JvmField val pinSet = BooleanArray(length)
    @JvmField val pinValues = IntArray(length)
    @JvmField var pinIndex = 0

    /** The digits entered, in order. */
    val selection: IntArray get() = pinValues.copyOf()

    /** Up/down on the slot under the cursor: a set digit steps round 0..9, an empty slot starts at 0 (up) or 9 (down). */
    fun changeDigit(delta: Int) {
        val i = pinIndex
        pinValues[i] = if (pinSet[i]) ((pinValues[i] + delta) % 10 + 10) % 10 else if (delta > 0) 0 else 9
        pinSet[i] = true
    }

    /** Moves the cursor; past the last slot of a complete PIN it goes to the confirm button, past either end otherwise it lets the key go. */
    fun moveCursor(delta: Int): PinKeyResult {
        val target = pinIndex + delta
        if (target < 0 || target >= pinValues.size) {
            return if (delta > 0 && isComplete()) PinKeyResult.GO_CONFIRM else PinKeyResult.IGNORED
        }
        pinIndex = target
        return PinKeyResult.CHANGED
    }

    fun isComplete(): Boolean = pinSet.all { it }

    fun isReady(): Boolean = isComplete()
}
