package app.focus

/** Which overlay holds the D-pad focus claim now (its tag), or null when none does. */
object FocusOwner {
    @JvmStatic
    var current: String? = null
}
