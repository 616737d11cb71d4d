package app.ui2;

import android.view.View;

import s4.n1_2;

/**
 * Holder for an item view; it adds no state or binding of its own.
 */
public final class ItemViewHolder extends n1_2 {
    public ItemViewHolder(final View view) {
        super(view);
    }
}
