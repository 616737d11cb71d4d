package app.ui2;

import android.view.View;

import s4.n1_2;

/**
 * Holder for a header view; it adds no state or binding of its own.
 */
public final class HeaderViewHolder extends n1_2 {
    public HeaderViewHolder(final View view) {
        super(view);
    }
}
