package app.player

/**
 * The overlay is fetched from host on each toggle.
 */
class OverlayToggler(val host: PlayerHost, val session: PlaybackSession) {
    /** Hides the overlay when it is active, otherwise pins it. */
    fun toggleVisibility() {
        val overlay = host.overlay()
        if (overlay.isActive) {
            overlay.hideImmediately()
        } else {
            overlay.setPinned(true)
        }
    }
}
