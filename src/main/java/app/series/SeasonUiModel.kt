/*
 * Pairs a season key with the name shown for it.
 */
package app.series

data class SeasonUiModel(
    val key: String,
    val displayName: String
)
