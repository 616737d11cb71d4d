/*
 * Comparators that order streams with a primary comparator held in first and break ties by rank,
 * looked up in one of the four rank maps of the SummaryHolder held in second. The kind chooses
 * both the map and the type first is cast to. Kind 3 takes another ChainedComparator as its
 * primary, so these orderings can be nested.
 */
package app.filter;

import java.util.Comparator;
import java.util.IdentityHashMap;

import kotlin.comparisons.ComparisonsKt;

import repository.Stream;

import state.SummaryHolder;

// Descending comparators; kinds 0-3 break ties of another comparator with a rank map.
public final class ChainedComparator implements Comparator {

  /**
   * Kinds 0 and 1 expect a RankComparator in first, kind 2 any Comparator, and kind 3 a
   * ChainedComparator; any other value makes compare throw.
   */
  public final int kind;

  public final Object first;

  /**
   * Must be a SummaryHolder; its map is read again on every tie, so the ordering follows whatever
   * the map holds at compare time.
   */
  public final Object second;

  @Override
  public final int compare(Object left, Object right) {
    switch (this.kind) {
      case 0: {
        Integer fallback = Integer.valueOf(0);
        // IdentityHashMap matches by reference, so a Stream that is equal to a ranked one but is a
        // different object gets rank 0.
        IdentityHashMap map = (IdentityHashMap) ((SummaryHolder) this.second).firstRanks;
        // The rank map is consulted only when the primary comparator returns 0.
        int result = ((RankComparator) this.first).compare(left, right);
        if (result == 0) {
          // The right rank is compared against the left rank, and the variable fallback is reused
          // to hold the left one. Example: left rank 5 and right rank 2 give compareValues(2, 5) <
          // 0, so left sorts first; two unranked streams stay tied.
          Integer rightRank = (Integer) map.get((Stream) right);
          if (rightRank == null) {
            rightRank = fallback;
          }
          Integer leftRank = (Integer) map.get((Stream) left);
          if (leftRank != null) {
            fallback = leftRank;
          }
          result = ComparisonsKt.compareValues(rightRank, fallback);
        }
        return result;
      }
      case 1: {
        Integer fallback = Integer.valueOf(0);
        IdentityHashMap map = (IdentityHashMap) ((SummaryHolder) this.second).secondRanks;
        int result = ((RankComparator) this.first).compare(left, right);
        if (result == 0) {
          Integer rightRank = (Integer) map.get((Stream) right);
          if (rightRank == null) {
            rightRank = fallback;
          }
          Integer leftRank = (Integer) map.get((Stream) left);
          if (leftRank != null) {
            fallback = leftRank;
          }
          result = ComparisonsKt.compareValues(rightRank, fallback);
        }
        return result;
      }
      case 2: {
        Integer fallback = Integer.valueOf(0);
        SummaryHolder summary = (SummaryHolder) this.second;
        int result = ((Comparator) this.first).compare(left, right);
        if (result == 0) {
          Integer rightRank = (Integer) ((IdentityHashMap) summary.thirdRanks).get((Stream) right);
          if (rightRank == null) {
            rightRank = fallback;
          }
          Integer leftRank = (Integer) ((IdentityHashMap) summary.thirdRanks).get((Stream) left);
          if (leftRank != null) {
            fallback = leftRank;
          }
          result = ComparisonsKt.compareValues(rightRank, fallback);
        }
        return result;
      }
      case 3: {
        Integer fallback = Integer.valueOf(0);
        IdentityHashMap map = (IdentityHashMap) ((SummaryHolder) this.second).fourthRanks;
        // This recursive call applies the inner comparator's own primary and tie-break before this
        // kind's fourthRanks is consulted.
        int result = ((ChainedComparator) this.first).compare(left, right);
        if (result == 0) {
          Integer rightRank = (Integer) map.get((Stream) right);
          if (rightRank == null) {
            rightRank = fallback;
          }
          Integer leftRank = (Integer) map.get((Stream) left);
          if (leftRank != null) {
            fallback = leftRank;
          }
          result = ComparisonsKt.compareValues(rightRank, fallback);
        }
        return result;
      }
      default:
        // An unknown kind fails here on the first compare, not at construction.
        throw new IllegalArgumentException("kind " + this.kind);
      }
  }

  public ChainedComparator(int kind, Object first, Object second) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }


}
