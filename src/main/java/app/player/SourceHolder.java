package app.player;

import app.host.HostActivity;

/**
 * Holds one HostActivity reference, set once at construction.
 */
public final class SourceHolder {

    public final HostActivity source;

    public SourceHolder(HostActivity initial) {
        this.source = initial;
    }
}
