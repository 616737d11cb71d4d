/*
 * Orders stream entries in one of two ways, chosen by mode. Mode 0 compares XtreamStream names by
 * PlaybackHelper.resolutionRank with the arguments swapped, so higher ranks sort first. Any other
 * mode sorts Pairs ascending by their first component.
 */
package app.player;

import com.renvalor.debridxtreamiptv.data.model.XtreamStream;

import java.util.Comparator;

public final class StreamComparator implements Comparator {
  public final int mode;

  public StreamComparator(int i) {
    this.mode = i;
  }

  @Override
  public final int compare(Object obj, Object obj2) {
    int i = this.mode;
    switch (i) {
      case 0:
        // Descending by resolution rank of the stream name.
        return kotlin.comparisons.ComparisonsKt.compareValues(
            PlaybackHelper.INSTANCE.resolutionRank(((XtreamStream) obj2).getName()),
            PlaybackHelper.INSTANCE.resolutionRank(((XtreamStream) obj).getName()));
      default:
        // Example: pairs (2, a) and (1, b) sort as (1, b) then (2, a). compareValues puts null
        // before non-null, and the first components must be mutually comparable.
        return kotlin.comparisons.ComparisonsKt.compareValues(
            (Comparable) ((kotlin.Pair) obj).getFirst(),
            (Comparable) ((kotlin.Pair) obj2).getFirst());
    }
  }
}
