/*
 * Puts many two-key orderings behind one Comparator, chosen by [kind]. Most branches ask
 * [delegate] first and compare one further property of the items only on a tie, so the delegate's
 * key stays primary. Items arrive as Any and each branch casts them, so a comparator only works on
 * the item type its branch expects, and a mismatch throws ClassCastException. Kind 4 has no
 * delegate step and uses [delegate] as the profile the streams are scored against.
 */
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
 * SortComparator's kinds that name classes no file declares (app.sort.ItemComparator, FilterOptions,
 * EpisodeSourceRequest, PrimaryComparator, AddonStreamComparator, FeaturedCollector), split out of it;
 * out of the build. Comparators selected by [kind]; most apply [delegate] first and break ties on one further key.
 */
internal class SortComparator2(
    private val delegate: Any,
    private val kind: Int
) :
    Comparator<Any> {
    override fun compare(p0: Any, p1: Any): Int {
        return when (kind) {
            0 -> {
                val delegateResult = (delegate as ItemComparator).compare(p0, p1)
                // The tie is broken in ascending order of the Pair's second value, and
                // compareValues puts null before any non-null value.
                if (delegateResult != 0) delegateResult else compareValues((p0 as Pair<*, *>).second as Comparable<*>?, (p1 as Pair<*, *>).second as Comparable<*>?)
            }
            1 -> {
                val delegateResult = (delegate as ItemComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // The arguments are swapped (p1 before p0) so that a Trailer sorts first: when
                    // p0 is a trailer and p1 is not, compareValues(false, true) gives a negative
                    // result.
                    compareValues((p1 as TmdbVideo).type.equals("Trailer", ignoreCase = true), (p0 as TmdbVideo).type.equals("Trailer", ignoreCase = true))
                }
            }
            3 -> {
                val delegateResult = (delegate as ItemComparator).compare(p0, p1)
                // A missing episode title counts as "", so untitled episodes come before any
                // titled one.
                if (delegateResult != 0) delegateResult else compareValues((p0 as XtreamEpisodeInfo).title ?: "", (p1 as XtreamEpisodeInfo).title ?: "")
            }
            // The higher match score comes first, because p1's score is passed as the first
            // argument.
            4 -> compareValues(FilterOptions.matchScore(p1 as Stream, delegate as DebridSourceProfile), FilterOptions.matchScore(p0 as Stream, delegate))
            6 -> {
                val delegateResult = (delegate as SortComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // On a tie, the larger rankOf value of the label sorts first.
                    compareValues(FilterOptions.rankOf((p1 as Stream).label), FilterOptions.rankOf((p0 as Stream).label))
                }
            }
            11 -> {
                val delegateResult = (delegate as RepositoryItemComparator).compare(p0, p1)
                // Names are lowercased with Locale.US, so the tie-break ignores case and gives the
                // same order whatever the device locale is.
                if (delegateResult != 0) delegateResult else compareValues((p0 as Stream).name.lowercase(Locale.US), (p1 as Stream).name.lowercase(Locale.US))
            }
            12 -> {
                val delegateResult = (delegate as PrimaryComparator).compare(p0, p1)
                if (delegateResult != 0) delegateResult else compareValues((p0 as Pair<*, *>).second as Comparable<*>?, (p1 as Pair<*, *>).second as Comparable<*>?)
            }
            14 -> {
                val delegateResult = (delegate as VodUiEvent).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // The source with the larger sourceRank sorts first.
                    compareValues(EpisodeSourceRequest.sourceRank((p1 as AddonStream).source), EpisodeSourceRequest.sourceRank((p0 as AddonStream).source))
                }
            }
            15 -> {
                val delegateResult = (delegate as SortComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // The stream with the larger qualityRank sorts first.
                    compareValues(EpisodeSourceRequest.qualityRank((p1 as AddonStream).quality), EpisodeSourceRequest.qualityRank((p0 as AddonStream).quality))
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
            20 -> {
                val delegateResult = (delegate as PrimaryComparator).compare(p0, p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // Official videos come before others, and a null official flag counts as not
                    // official.
                    compareValues((p1 as TmdbVideo).official == true, (p0 as TmdbVideo).official == true)
                }
            }
            else -> {
                // Items are ordered by the difference between the collector's orderOf values:
                // orders 2 and 5 give -3, so p0 comes first.
                val delegateResult = (delegate as FeaturedCollector).orderOf(p0) - delegate.orderOf(p1)
                if (delegateResult != 0) {
                    delegateResult
                } else {
                    // When the orders are equal, the class names decide, so items of different
                    // classes still get a fixed relative order.
                    p0::class.java.name.compareTo(p1::class.java.name)
                }
            }
        }
    }
}
