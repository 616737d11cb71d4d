package app.shared

/** Text helpers of the database's value classes. */
object SharedFunctions {
    /** The parts written one after the other, as a data class's toString writes its fields. */
    @JvmStatic
    fun format(vararg parts: Any?): String = parts.joinToString("")
}
