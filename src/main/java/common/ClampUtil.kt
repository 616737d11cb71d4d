package common

/**
 * Base of the live screen's events (category select, search, focus and playback keys); [kind]
 * tells the event families apart.
 */
abstract class ClampUtil(@JvmField val kind: Int)
