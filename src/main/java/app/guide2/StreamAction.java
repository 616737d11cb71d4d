/*
 * Wraps a LiveTvFragment and one stream as a no-argument function. Invoking it calls one of three
 * fragment methods on that stream, chosen by index.
 */
package app.guide2;

import kotlin.jvm.functions.Function0;
import com.renvalor.debridxtreamiptv.data.model.XtreamStream;
import kotlin.Unit;

/** Runs one of the fragment's stream actions, chosen by index. */
public final class StreamAction implements Function0 {
    public final int index;
    public final LiveTvFragment owner;
    public final XtreamStream stream;

    public StreamAction(LiveTvFragment owner, XtreamStream s, int i) {
        index = i;
        this.owner = owner;
        stream = s;
    }

    @Override
    public final Object invoke() {
        // Index 0 shows channel info and 1 plays the channel. Every other value, including
        // negatives, refreshes the EPG. The result is always Unit.INSTANCE.
        switch (index) {
            case 0: {
                owner.showChannelInfo(stream);
                break;
            }
            case 1: {
                owner.playChannel(stream);
                break;
            }
            default: {
                owner.refreshEpg(stream);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
