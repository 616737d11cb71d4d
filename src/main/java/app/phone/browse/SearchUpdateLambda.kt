package app.phone.browse

/**
 * The phone browse's role of the multi-role SearchUpdateLambda (kind 24): the filter sheet's
 * counter. It counts the selected category's titles that the terms leave; without terms (no
 * filter) it answers null, "all".
 */
class SearchUpdateLambda(
    private val fragment: PhoneBrowseFragment,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val kind: Int,
) : suspend (Any?) -> Int? {
    override suspend fun invoke(p1: Any?): Int? {
        @Suppress("UNCHECKED_CAST")
        val terms = p1 as List<List<String>>
        if (terms.isEmpty()) return null
        return if (fragment.isSeriesSection()) fragment.getWatchlistViewModel().count(terms) else fragment.getBrowseViewModel().count(terms)
    }
}
