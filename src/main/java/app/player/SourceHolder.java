/*
 * Wraps one PlayerActivity reference, set once at construction.
 */
package app.player;

import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity;

public final class SourceHolder {

    public final PlayerActivity source;

    public SourceHolder(PlayerActivity initial) {
        this.source = initial;
    }
}
