package app.movie.detail

/** The movies tab's orders (its sort chips), each with the [repository.ItemComparator] mode that sorts by it. */
enum class VodSortOption(val comparatorMode: Int) {
    RECENTLY_ADDED(18),
    TOP_RATED(19),
    A_TO_Z(17),
    NEWEST(20),
}
