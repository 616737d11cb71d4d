package app.focus

/** Which part of the screen last claimed D-pad focus ("PLAYER" when the player got it back), null when none. */
object FocusTracker {
    var owner: String? = null
}
