/*
 * Comparator over Stream objects that looks up each stream's rank by reference in a SummaryHolder
 * map. Kind 0 reads secondRanks and every other kind reads firstRanks. ChainedComparator uses it
 * as the primary ordering for its kinds 0 and 1.
 */
package app.filter;

import java.util.Comparator;
import java.util.IdentityHashMap;

import kotlin.comparisons.ComparisonsKt;

import repository.Stream;

import state.SummaryHolder;

// Orders streams by descending rank taken from one of the summary's maps; a missing rank counts as 0.
public final class RankComparator implements Comparator {

  public final int kind;

  public final SummaryHolder state;

  @Override
  public final int compare(Object first, Object second) {
    switch (this.kind) {
      case 0: {
        Integer fallback = Integer.valueOf(0);
        Integer secondRank = (Integer) ((IdentityHashMap) this.state.secondRanks).get((Stream) second);
        if (secondRank == null) {
          secondRank = fallback;
        }
        Integer firstRank = (Integer) ((IdentityHashMap) this.state.secondRanks).get((Stream) first);
        if (firstRank != null) {
          fallback = firstRank;
        }
        // Example: first has rank 3 and second has none, so compareValues(0, 3) is negative and
        // first sorts ahead. The variable fallback has been reused to hold first's rank.
        return ComparisonsKt.compareValues(secondRank, fallback);
      }
      default: {
        Integer fallback = Integer.valueOf(0);
        Integer secondRank = (Integer) ((IdentityHashMap) this.state.firstRanks).get((Stream) second);
        if (secondRank == null) {
          secondRank = fallback;
        }
        Integer firstRank = (Integer) ((IdentityHashMap) this.state.firstRanks).get((Stream) first);
        if (firstRank != null) {
          fallback = firstRank;
        }
        return ComparisonsKt.compareValues(secondRank, fallback);
      }
      }
  }

  public RankComparator(SummaryHolder state, int kind) {
    this.kind = kind;
    this.state = state;
  }

}
