package app.filter;

import java.util.Comparator;
import java.util.IdentityHashMap;

import android.support.v4.media.session.b_2;

import geometry.Size;

import kotlin.comparisons.ComparisonsKt;

import repository.Stream;

import scaling.ScaleMode;

import state.SummaryHolder;

// Descending comparators; kinds 0-3 break ties of another comparator with a rank map,
// kind 4 ranks streams by two strings, kind 5 orders sizes by their scale.
public final class ChainedComparator implements Comparator {

  public final int kind;

  public final Object first;

  public final Object second;

  @Override
  public final int compare(Object left, Object right) {
    // Kinds 0 to 3 require second to be a SummaryHolder. Kinds 0 and 1 require a RankComparator as
    // first, kind 2 any Comparator, and kind 3 a ChainedComparator.
    switch (this.kind) {
      case 0: {
        Integer fallback = Integer.valueOf(0);
        IdentityHashMap map = (IdentityHashMap) ((SummaryHolder) this.second).firstRanks;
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
          // Only ties are broken here, in descending rank with a missing rank counted as 0. A
          // nonzero result from the inner comparator is returned unchanged.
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
        // Because first is itself a ChainedComparator, several tie-breaking maps can be stacked,
        // each consulted only when all earlier ones tie.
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
      case 4: {
        Stream rightStream = (Stream) right;
        String firstText = (String) this.first;
        String secondText = (String) this.second;
        // Both strings go to b_2.O unchanged. The right stream's value comes first, so the larger
        // value sorts earlier.
        return ComparisonsKt.compareValues(b_2.O(rightStream, firstText, secondText),
            b_2.O((Stream) left, firstText, secondText));
      }
      default: {
        Size leftSize = (Size) left;
        Size rightSize = (Size) right;
        ScaleMode mode = (ScaleMode) this.second;
        Size target = (Size) this.first;
        float leftScale = mode.calculateScale(leftSize, target);
        // Arguments are swapped so the larger scale sorts first: scales 2.0 and 0.5 put the 2.0
        // size ahead. Under Float.compare, a NaN scale sorts before every number.
        return Float.compare(mode.calculateScale(rightSize, target), leftScale);
      }
      }
  }

  /**
   * first and second must match the casts of the chosen kind, or the first compare throws
   * ClassCastException.
   */
  public ChainedComparator(int kind, Object first, Object second) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  /**
   * Fixes kind 5, with the target size in first and the scale mode in second.
   */
  public ChainedComparator(ScaleMode mode, Size target) {
    this.kind = 5;
    this.second = mode;
    this.first = target;
  }

}
