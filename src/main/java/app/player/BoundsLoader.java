/*
 * Rebuilds the channel surf list from the owning overlay's current state each time it is invoked.
 * The same work runs for mode 0 and for every other mode. Each call reads the adapter, channel
 * list, selected index and favorites from the owner, builds a fresh progress map, and hands them
 * to submitChannels with a palette entry. It then returns Unit.
 */
package app.player;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BoundsLoader implements kotlin.jvm.functions.Function0 {
  public final int mode;
  public final LiveSurfOverlay owner;

  public BoundsLoader(LiveSurfOverlay liveSurfOverlay, int i) {
    this.mode = i;
    this.owner = liveSurfOverlay;
  }

  @Override
  public final Object invoke() {
    int i = this.mode;
    kotlin.Unit unit = kotlin.Unit.INSTANCE;
    LiveSurfOverlay liveSurfOverlay = this.owner;
    switch (i) {
      case 0:
        ChannelSurfAdapter channelSurfAdapter = liveSurfOverlay.getChannelAdapter();
        List list = liveSurfOverlay.getChannels();
        int i2 = liveSurfOverlay.getSelectedIndex();
        Set set = liveSurfOverlay.getFavorites();
        // buildProgressMap runs on every invoke, so the map matches the moment of the call;
        // nothing is cached in this object.
        Map mapBuildProgressMap = liveSurfOverlay.buildProgressMap();
        // The last argument is index 1 of the array paletteFor returns for the group name, so that
        // array needs at least two entries or this throws.
        channelSurfAdapter.submitChannels(
            list,
            i2,
            set,
            mapBuildProgressMap,
            PosterPalette.INSTANCE.paletteFor(liveSurfOverlay.getGroupName())[1]);
        return unit;
      default:
        ChannelSurfAdapter channelSurfAdapter2 = liveSurfOverlay.getChannelAdapter();
        List list2 = liveSurfOverlay.getChannels();
        int i3 = liveSurfOverlay.getSelectedIndex();
        Set set2 = liveSurfOverlay.getFavorites();
        Map mapBuildProgressMap2 = liveSurfOverlay.buildProgressMap();
        channelSurfAdapter2.submitChannels(
            list2,
            i3,
            set2,
            mapBuildProgressMap2,
            PosterPalette.INSTANCE.paletteFor(liveSurfOverlay.getGroupName())[1]);
        return unit;
    }
  }
}
