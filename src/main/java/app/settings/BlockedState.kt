package app.settings

/** A blocked state: its cause, a suggested fix, the live keys and an optional action label. */
data class BlockedState(val cause: String, val fix: String, val liveKeys: Set<Int>, val actionLabel: String?) {
    /**
     * Logs show these fields under the name Blocked.
     */
    override fun toString(): String =
        "Blocked(cause=$cause, fix=$fix, liveKeys=$liveKeys, actionLabel=$actionLabel)"
}
