package app.player

/**
 * The replay (catch-up) outcome a StreamItem carries in replayResult; no caller reads a member of it.
 */
class ReplayResult
