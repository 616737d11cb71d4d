/*
 * Holds four per-stream callbacks (play, guide, overflow, favourite toggle) as one immutable
 * value. Equality, hashing and text are all built from the four fields in declaration order, so
 * two instances are interchangeable only when every callback matches.
 */
package app.guide2;

import kotlin.jvm.functions.Function1;

/** User-action callbacks for a stream. */
public final class Actions {
    public final Function1 onPlay;
    public final Function1 onGuide;
    public final Function1 onOverflow;
    public final Function1 onToggleFavourite;
    public Actions(Function1 play, Function1 guide, Function1 overflow, Function1 fav) {
        onPlay = play; onGuide = guide; onOverflow = overflow; onToggleFavourite = fav;
    }
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Actions)) return false;
        Actions a = (Actions) o;
        // Each callback is compared with its own equals, so two separately created function
        // objects usually differ even if they behave alike. A null field throws
        // NullPointerException here and in hashCode.
        return onPlay.equals(a.onPlay) && onGuide.equals(a.onGuide)
                && onOverflow.equals(a.onOverflow) && onToggleFavourite.equals(a.onToggleFavourite);
    }
    @Override public int hashCode() {
        return 31 * (31 * (31 * onPlay.hashCode() + onGuide.hashCode()) + onOverflow.hashCode())
                + onToggleFavourite.hashCode();
    }
    @Override public String toString() {
        return "Actions(onPlay=" + onPlay + ", onGuide=" + onGuide
                + ", onOverflow=" + onOverflow + ", onToggleFavourite=" + onToggleFavourite + ")";
    }
}
