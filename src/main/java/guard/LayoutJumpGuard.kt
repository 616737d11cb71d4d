package guard

/** Who holds the current programmatic list jump ("LIVE_GRID" for the live channel list); null when free. */
object LayoutJumpGuard {
    @Volatile
    var owner: String? = null
}
