/*
 * Orders streams, videos, categories and strings by rules chosen with an integer kind. Most kinds
 * ask the delegate comparator first and use their own key only when it reports a tie, so nested
 * instances form a chain of tiebreakers. Kinds 10 and 13 instead treat the delegate as data: a
 * category id or a set of strings that should sort first. Elements are cast on every call, so each
 * comparator must only receive the types its kind expects, or the cast throws.
 */
package app.flow2

import app.player.StreamComparator
import app.filter.ChainedComparator
import app.filter.SourceFilter
import repository.Stream
import java.util.Comparator
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbVideo
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory

/**
 * Comparators selected by [kind]; most apply [delegate] first and break ties on one further key.
 */
internal class SortComparator(
    private val delegate: Any,
    private val kind: Int
) :
    Comparator<Any> {
    override fun compare(p0: Any, p1: Any): Int {
        return when (kind) {
            2 -> {
                val delegateResult = (delegate as SortComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // The arguments are swapped so the larger size sorts first, and a null size
                    // counts as 0. For example, sizes 5 and null put the 5 first.
                    compareValues((p1 as TmdbVideo).size ?: 0, (p0 as TmdbVideo).size ?: 0)
                }
            }
            5 -> {
                val delegateResult = (delegate as SortComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // Cached sources come first, because true compares above false and the
                    // arguments are swapped.
                    compareValues(SourceFilter.isCachedSource(p1 as Stream), SourceFilter.isCachedSource(p0 as Stream))
                }
            }
            7 -> {
                val delegateResult = (delegate as SortComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // Higher score comes first. A missing score becomes -1, so it ranks below any
                    // score of 0 or more.
                    compareValues((p1 as Stream).score ?: -1, (p0 as Stream).score ?: -1)
                }
            }
            8 -> {
                val delegateResult = (delegate as StreamComparator).compare(p0, p1)
                // Ties fall back to ascending order of each Pair's second value, with null before
                // any non-null value.
                if (delegateResult != 0) delegateResult else compareValues((p0 as Pair<*, *>).second as Comparable<*>?, (p1 as Pair<*, *>).second as Comparable<*>?)
            }
            9 -> {
                val delegateResult = (delegate as ChainedComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    compareValues((p1 as Stream).score ?: -1, (p0 as Stream).score ?: -1)
                }
            }
            // The category whose id equals the delegate string sorts ahead of all others, and the
            // rest stay tied.
            10 -> compareValues((p1 as XtreamCategory).category_id == delegate as String, (p0 as XtreamCategory).category_id == delegate)
            13 -> {
                // Strings in the delegate set sort before those outside it.
                compareValues(if ((delegate as Set<*>).contains(p1 as String)) 1 else 0, if (delegate.contains(p0 as String)) 1 else 0)
            }
            16 -> {
                val delegateResult = (delegate as SortComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // Most seeders come first, and a null seeder count becomes -1.
                    compareValues((p1 as AddonStream).seeders ?: -1, (p0 as AddonStream).seeders ?: -1)
                }
            }
            17 -> {
                val delegateResult = (delegate as SortComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // Largest sizeBytes comes first, and an unknown size becomes -1 so it sorts
                    // after any known size.
                    compareValues((p1 as AddonStream).sizeBytes ?: -1L, (p0 as AddonStream).sizeBytes ?: -1L)
                }
            }
            19 -> {
                val delegateResult = (delegate as SortComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // Streams with a non-blank url sort before those whose url is null or blank.
                    compareValues(if ((p1 as AddonStream).url.isNullOrBlank()) 0 else 1, if ((p0 as AddonStream).url.isNullOrBlank()) 0 else 1)
                }
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
