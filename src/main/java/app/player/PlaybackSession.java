package app.player;

import app.host.HostActivity;
import app.series.ContentListAdapter;

/**
 * host and config are fixed per session. adapter and handle are assigned later and stay null until
 * then.
 */
public final class PlaybackSession {
   public ContentListAdapter adapter;
   public PlaybackHandle handle;
   public final HostActivity host;
   public final PlaybackConfig config;

   public PlaybackSession(HostActivity host, PlaybackConfig config) {
      this.host = host;
      this.config = config;
   }
}
