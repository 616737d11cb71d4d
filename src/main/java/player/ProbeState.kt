package player

/** What the stall watchdog (PlayerTaskRunnable 24) saw on a tick: no playback, progress, a strike, or a stall. */
enum class ProbeState { IDLE, PROGRESSING, WARNING, STALLED }
