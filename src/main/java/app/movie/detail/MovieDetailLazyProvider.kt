package app.movie.detail

/**
 * Providers reading [VodBrowseFragment]'s state, switched on [kind]: 0 builds the movie list adapter
 * with its tile callbacks, 7 restores pending focus and refreshes the list state, the rest return a
 * fragment field or the adapter (the fragment's lazy fields).
 */
internal class MovieDetailLazyProvider(
    private val owner: VodBrowseFragment,
    private val kind: Int,
) : () -> Any? {
    /**
     * Callers cast the result. Kinds 4, 8 and 9 return the same adapter, and every kind above 12
     * returns contentView.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // The lookup kinds 3 to 7 supply detail navigation, favorite, watched and progress
                // reads, and the long-click menu, in constructor order.
                MovieListPager(
                    MovieDetailLookup(owner, 3),
                    MovieDetailLookup(owner, 4),
                    MovieDetailLookup(owner, 5),
                    MovieDetailLookup(owner, 6),
                    MovieDetailLookup(owner, 7),
                )
            }
            1 -> owner.categoryList
            2 -> owner.movieGrid
            3 -> owner.loadingView
            4 -> owner.movieAdapter
            5 -> owner.emptyView
            6 -> owner.retryButton
            7 -> {
                owner.restoreFocusIfPending()
                owner.updateListState()
                // This kind runs only for its side effects and yields Unit.
                Unit
            }
            8 -> owner.movieAdapter
            9 -> owner.movieAdapter
            10 -> owner.searchBox
            11 -> owner.errorView
            12 -> owner.headerView
            else -> owner.contentView
        }
    }
}
