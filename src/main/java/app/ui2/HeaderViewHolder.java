/*
 * RecyclerView view holder that adds nothing beyond storing the view it is given.
 */
package app.ui2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public HeaderViewHolder(final View view) {
        super(view);
    }
}
