/*
 * Bundles four lookups into one immutable value: two one-argument functions (EPG and favourite
 * state) and two no-argument suppliers (playing stream id and server URL). Equality, hashing and
 * text are derived from all four fields.
 */
package app.guide2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Bundle of the lookups for EPG, favourite state, playing stream id and server URL. */
public final class Facts {
    public final Function1 epg;
    public final Function1 isFavourite;
    public final Function0 playingStreamId;
    public final Function0 serverUrl;
    public Facts(Function1 e, Function1 f, Function0 p, Function0 s) {
        epg = e; isFavourite = f; playingStreamId = p; serverUrl = s;
    }
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Facts)) return false;
        Facts f = (Facts) o;
        // All four functions must be equal by their own equals for two instances to match. A null
        // field throws NullPointerException here and in hashCode.
        return epg.equals(f.epg) && isFavourite.equals(f.isFavourite)
                && playingStreamId.equals(f.playingStreamId) && serverUrl.equals(f.serverUrl);
    }
    @Override public int hashCode() {
        return 31 * (31 * (31 * epg.hashCode() + isFavourite.hashCode()) + playingStreamId.hashCode())
                + serverUrl.hashCode();
    }
    @Override public String toString() {
        return "Facts(epg=" + epg + ", isFavourite=" + isFavourite
                + ", playingStreamId=" + playingStreamId + ", serverUrl=" + serverUrl + ")";
    }
}
