package vod

/** Told the position a list was moved to (the series tab's category list: DeferredAction 0). */
fun interface PositionCallback {
    fun onPositionSelected(position: Int)
}
