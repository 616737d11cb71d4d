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
        return m8.f_2.j(
            PlaybackHelper.resolutionRank(((XtreamStream) obj2).getName()),
            PlaybackHelper.resolutionRank(((XtreamStream) obj).getName()));
      default:
        return m8.f_2.j(
            (Comparable) ((ni.m_2) obj).a,
            (Comparable) ((ni.m_2) obj2).a);
    }
  }
}
