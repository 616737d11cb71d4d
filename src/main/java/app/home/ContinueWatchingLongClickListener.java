/*
 * Long-press handler for a continue-watching card that opens its play and remove actions once per
 * press. It sets longPressHandled and ignoreNextClick on the shared holder.
 * ContinueWatchingClickListener consumes ignoreNextClick, and HomeKeyListener clears
 * longPressHandled when select is released.
 */
package app.home;

import android.view.View;

import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem;

public final class ContinueWatchingLongClickListener implements View.OnLongClickListener {

    public final ContinueWatchingViewHolder holder;
    public final ContinueWatchingItem item;
    public final kotlin.jvm.functions.Function1 onPlay;
    public final kotlin.jvm.functions.Function1 onRemove;

    public ContinueWatchingLongClickListener(
            ContinueWatchingViewHolder holder,
            ContinueWatchingItem item,
            kotlin.jvm.functions.Function1 onPlay,
            kotlin.jvm.functions.Function1 onRemove
    ) {
        this.holder = holder;
        this.item = item;
        this.onPlay = onPlay;
        this.onRemove = onRemove;
    }

    @Override
    public final boolean onLongClick(View view) {
        ContinueWatchingViewHolder holder = this.holder;
        if (!holder.longPressHandled && !holder.getActionsVisible()) {
            holder.longPressHandled = true;
            holder.ignoreNextClick = true;
            // Passes false here, where the key path in HomeKeyListener passes true.
            holder.showActions(item, onPlay, onRemove, false);
        }
        // Returns true even when actions are already showing, so every long press counts as
        // consumed.
        return true;
    }
}
