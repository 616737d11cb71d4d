/*
 * Wraps one guide channel as a list row; being a data class, rows with the same channel are equal.
 */
package app.guide

data class ChannelRow(@JvmField val channel: GuideChannel) : ListRow()
