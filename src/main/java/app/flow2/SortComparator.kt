package app.flow2

import app.sort.ItemComparator
import app.player.StreamComparator
import app.filter.ChainedComparator
import app.filter.SourceFilter
import app.home.focus.FilterOptions
import app.sources.VodUiEvent
import app.player.DebridSourceProfile
import app.sources.EpisodeSourceRequest
import featured.FeaturedCollector
import ordering.PrimaryComparator
import ranking.AddonStreamComparator
import repository.Stream
import repository.ItemComparator as RepositoryItemComparator
import java.util.Comparator
import java.util.Locale
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbVideo
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamEpisodeInfo

/**
 * Comparators selected by [kind]; most apply [delegate] first and break ties on one further key.
 */
internal class SortComparator(
    private val delegate: Any,
    private val kind: Int
) :
    Comparator<Any> {
    /**
     * Each branch casts both arguments to the types its kind expects, so a mismatched element type
     * throws ClassCastException. Descending keys are written by passing p1 before p0.
     */
    override fun compare(p0: Any, p1: Any): Int {
        return when (kind) {
            0 -> {
                val delegateResult = (delegate as ItemComparator).compare(p0, p1)
                // On a delegate tie, Pair.second ascends; it must be Comparable or null, and nulls
                // sort first.
                if (delegateResult != 0) delegateResult else compareValues((p0 as Pair<*, *>).second as Comparable<*>?, (p1 as Pair<*, *>).second as Comparable<*>?)
            }
            1 -> {
                val delegateResult = (delegate as ItemComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // Swapped arguments make true sort first, so trailers, matched
                    // case-insensitively, come before other video types.
                    compareValues((p1 as TmdbVideo).type.equals("Trailer", ignoreCase = true), (p0 as TmdbVideo).type.equals("Trailer", ignoreCase = true))
                }
            }
            2 -> {
                // The delegate is another SortComparator, so keys chain and this one only applies
                // when every earlier key ties.
                val delegateResult = (delegate as SortComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // Larger size first; a missing size counts as 0.
                    compareValues((p1 as TmdbVideo).size ?: 0, (p0 as TmdbVideo).size ?: 0)
                }
            }
            3 -> {
                val delegateResult = (delegate as ItemComparator).compare(p0, p1)
                // Titles ascend, with a null title treated as empty, so it sorts first.
                if (delegateResult != 0) delegateResult else compareValues((p0 as XtreamEpisodeInfo).title ?: "", (p1 as XtreamEpisodeInfo).title ?: "")
            }
            // There is no tie-breaker: the higher match score against the profile comes first, and
            // equal scores compare as 0.
            4 -> compareValues(FilterOptions.matchScore(p1 as Stream, delegate as DebridSourceProfile), FilterOptions.matchScore(p0 as Stream, delegate))
            5 -> {
                val delegateResult = (delegate as SortComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    compareValues(SourceFilter.isCachedSource(p1 as Stream), SourceFilter.isCachedSource(p0 as Stream))
                }
            }
            6 -> {
                val delegateResult = (delegate as SortComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    compareValues(FilterOptions.rankOf((p1 as Stream).label), FilterOptions.rankOf((p0 as Stream).label))
                }
            }
            7 -> {
                val delegateResult = (delegate as SortComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // Higher score first; null becomes -1, so unscored streams follow any score of
                    // 0 or more.
                    compareValues((p1 as Stream).score ?: -1, (p0 as Stream).score ?: -1)
                }
            }
            8 -> {
                val delegateResult = (delegate as StreamComparator).compare(p0, p1)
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
            // Only the category whose id equals the delegate string moves first; all others tie.
            10 -> compareValues((p1 as XtreamCategory).category_id == delegate as String, (p0 as XtreamCategory).category_id == delegate)
            11 -> {
                val delegateResult = (delegate as RepositoryItemComparator).compare(p0, p1)
                // Lowercasing with Locale.US keeps the name order independent of the device
                // locale.
                if (delegateResult != 0) delegateResult else compareValues((p0 as Stream).name.lowercase(Locale.US), (p1 as Stream).name.lowercase(Locale.US))
            }
            12 -> {
                val delegateResult = (delegate as PrimaryComparator).compare(p0, p1)
                if (delegateResult != 0) delegateResult else compareValues((p0 as Pair<*, *>).second as Comparable<*>?, (p1 as Pair<*, *>).second as Comparable<*>?)
            }
            13 -> {
                // Strings contained in the delegate set sort ahead of the rest; members tie with
                // each other.
                compareValues(if ((delegate as Set<*>).contains(p1 as String)) 1 else 0, if (delegate.contains(p0 as String)) 1 else 0)
            }
            14 -> {
                val delegateResult = (delegate as VodUiEvent).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    compareValues(EpisodeSourceRequest.sourceRank((p1 as AddonStream).source), EpisodeSourceRequest.sourceRank((p0 as AddonStream).source))
                }
            }
            15 -> {
                val delegateResult = (delegate as SortComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    compareValues(EpisodeSourceRequest.qualityRank((p1 as AddonStream).quality), EpisodeSourceRequest.qualityRank((p0 as AddonStream).quality))
                }
            }
            16 -> {
                val delegateResult = (delegate as SortComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // Most seeders first; null counts as -1, below a count of zero.
                    compareValues((p1 as AddonStream).seeders ?: -1, (p0 as AddonStream).seeders ?: -1)
                }
            }
            17 -> {
                val delegateResult = (delegate as SortComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // Largest size first; -1L puts unknown sizes after every non-negative size.
                    compareValues((p1 as AddonStream).sizeBytes ?: -1L, (p0 as AddonStream).sizeBytes ?: -1L)
                }
            }
            18 -> {
                val delegateResult = (delegate as AddonStreamComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    compareValues(EpisodeSourceRequest.streamRank(p1 as AddonStream), EpisodeSourceRequest.streamRank(p0 as AddonStream))
                }
            }
            19 -> {
                val delegateResult = (delegate as SortComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // Streams with a non-blank url sort ahead of null or blank ones.
                    compareValues(if ((p1 as AddonStream).url.isNullOrBlank()) 0 else 1, if ((p0 as AddonStream).url.isNullOrBlank()) 0 else 1)
                }
            }
            20 -> {
                val delegateResult = (delegate as PrimaryComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // Official videos first; a null official flag counts as not official.
                    compareValues((p1 as TmdbVideo).official == true, (p0 as TmdbVideo).official == true)
                }
            }
            else -> {
                // Lower orderOf sorts first; equal orders fall back to the runtime class name, so
                // distinct classes still get a fixed order.
                val delegateResult = (delegate as FeaturedCollector).orderOf(p0) - delegate.orderOf(p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    p0::class.java.name.compareTo(p1::class.java.name)
                }
            }
        }
    }
}
