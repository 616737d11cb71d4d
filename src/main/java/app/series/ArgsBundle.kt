package app.series

/**
 * What the series detail controller reads from its screen when it builds watched-state keys:
 * whether keys come from the series metadata (name and year) instead of the episode ids, and the
 * series id, name, release date and one extra value, each read at the time of use.
 */
class ArgsBundle(
    val metadataKeyEnabled: () -> Boolean,
    val seriesIdProvider: () -> String?,
    val seriesNameProvider: () -> String?,
    val releaseDateProvider: () -> String?,
    val extraProvider: () -> Any?,
)
