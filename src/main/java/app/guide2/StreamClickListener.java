/*
 * Binds a ChannelAdapter and one stream to a click. Each click reads the adapter's actions field
 * at that moment and invokes one of its four callbacks with the stream.
 */
package app.guide2;

import android.view.View;

import com.renvalor.debridxtreamiptv.data.model.XtreamStream;

// Routes a click to one of the adapter's actions for the stream, chosen by index.
public final class StreamClickListener implements View.OnClickListener {
    public final int index;
    public final ChannelAdapter owner;
    public final XtreamStream stream;

    public StreamClickListener(ChannelAdapter adapter, XtreamStream s, int i) {
        index = i;
        owner = adapter;
        stream = s;
    }

    @Override
    public final void onClick(View view) {
        // 0 plays, 1 toggles the favourite and 2 opens the overflow. Any other index, negatives
        // included, opens the guide. The clicked view is not used.
        switch (index) {
            case 0: {
                owner.actions.onPlay.invoke(stream);
                return;
            }
            case 1: {
                owner.actions.onToggleFavourite.invoke(stream);
                return;
            }
            case 2: {
                owner.actions.onOverflow.invoke(stream);
                return;
            }
            default: {
                owner.actions.onGuide.invoke(stream);
            }
        }
    }
}
