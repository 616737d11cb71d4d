/*
 * Click handler for a continue-watching card that hands its item to callback, with mode picking
 * the variant. Mode 0 checks the holder's ignoreNextClick flag, which the long-press handlers set,
 * and consumes it instead of invoking. Any other mode first hides the holder's quick info.
 */
package app.home;

import android.view.View;

import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem;

public final class ContinueWatchingClickListener implements View.OnClickListener {

    public final int mode;
    public final ContinueWatchingViewHolder holder;
    public final kotlin.jvm.functions.Function1 callback;
    public final ContinueWatchingItem item;

    public ContinueWatchingClickListener(ContinueWatchingViewHolder holder, kotlin.jvm.functions.Function1 callback, ContinueWatchingItem item, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.callback = callback;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // The click that follows a long press is swallowed once.
                if (holder.ignoreNextClick) {
                    holder.ignoreNextClick = false;
                } else {
                    callback.invoke(item);
                }
                return;
            // ignoreNextClick is not read or reset here, so a set flag is left as it is.
            default:
                holder.hideQuickInfo();
                callback.invoke(item);
                return;
        }
    }
}
