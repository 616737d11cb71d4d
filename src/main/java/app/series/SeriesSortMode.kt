package app.series

/** Sort order of the series list; the list sorts by ordinal. */
enum class SeriesSortMode {
    RECENTLY_ADDED,
    TOP_RATED,
    A_TO_Z,
    NEWEST,
}
