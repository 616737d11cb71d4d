package app.series3

/**
 * The v2 series screen's shared state (the role `androidx.lifecycle.b1_2` kind 22 plays): the
 * series id [b], poster [key] and backdrop [delegate] of the screen's arguments, the toast [target],
 * the trailer [f] and whether the episode list may be drawn ([e]).
 */
class DetailState(val b: String?, val key: String?, val delegate: String?, val target: (String) -> Unit) {
    var f: String? = null
    var e: () -> Boolean = { true }
}
