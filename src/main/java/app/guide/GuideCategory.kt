package app.guide

/**
 * A channel category in the guide, with the number of channels it holds.
 */
data class GuideCategory(val id: String, val name: String, val count: Int)
