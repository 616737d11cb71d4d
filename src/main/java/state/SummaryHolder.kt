package state

import repository.Stream
import java.util.IdentityHashMap

/**
 * The ranks of each source of one sort, kept by identity: language ([firstRanks]), cache state
 * ([secondRanks]), learned score ([thirdRanks]) and dub ([fourthRanks]).
 */
class SummaryHolder(size: Int) {
    @JvmField val firstRanks = IdentityHashMap<Stream, Int>(size)
    @JvmField val secondRanks = IdentityHashMap<Stream, Int>(size)
    @JvmField val thirdRanks = IdentityHashMap<Stream, Int>(size)
    @JvmField val fourthRanks = IdentityHashMap<Stream, Int>(size)
}
