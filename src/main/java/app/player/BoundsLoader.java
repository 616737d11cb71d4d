package app.player;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Refreshes the channel list. Both modes push the current channels, selected index, favorites and
 * progress map to the adapter.
 */
public final class BoundsLoader implements bj.a_2 {
  public final int mode;
  public final LiveSurfOverlay owner;

  public BoundsLoader(LiveSurfOverlay liveSurfOverlay, int i) {
    this.mode = i;
    this.owner = liveSurfOverlay;
  }

  @Override
  public final Object invoke() {
    int i = this.mode;
    ni.o_2 unit = ni.o_2.a;
    LiveSurfOverlay liveSurfOverlay = this.owner;
    switch (i) {
      case 0:
        ChannelSurfAdapter channelSurfAdapter = liveSurfOverlay.channelAdapter;
        List list = liveSurfOverlay.channels;
        int i2 = liveSurfOverlay.selectedIndex;
        Set set = liveSurfOverlay.favorites;
        Map mapBuildProgressMap = liveSurfOverlay.buildProgressMap();
        channelSurfAdapter.submitChannels(
            list,
            i2,
            set,
            mapBuildProgressMap,
            PosterPalette.paletteFor(liveSurfOverlay.groupName)[1]);
        return unit;
      default:
        ChannelSurfAdapter channelSurfAdapter2 = liveSurfOverlay.channelAdapter;
        List list2 = liveSurfOverlay.channels;
        int i3 = liveSurfOverlay.selectedIndex;
        Set set2 = liveSurfOverlay.favorites;
        Map mapBuildProgressMap2 = liveSurfOverlay.buildProgressMap();
        channelSurfAdapter2.submitChannels(
            list2,
            i3,
            set2,
            mapBuildProgressMap2,
            PosterPalette.paletteFor(liveSurfOverlay.groupName)[1]);
        return unit;
    }
  }
}
