package app.player

/** Timing of the running seamless switch: when it started, whether it was reported, whether the fallback ran. */
class SwitchMetrics {
    var startedAt = 0L
    var reported = false
    var fallbackUsed = false
}
