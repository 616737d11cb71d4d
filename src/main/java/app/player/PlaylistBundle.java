/*
 * Holds a playlist's title and its three lists (items, tags, extras) as a single value.
 */
package app.player;

import java.util.List;

public final class PlaylistBundle {
    public final List extras;
    public final List items;
    public final List tags;
    public final String title;

    public PlaylistBundle(String title, List items, List tags, List extras) {
        this.title = title;
        this.items = items;
        this.tags = tags;
        this.extras = extras;
    }
}
