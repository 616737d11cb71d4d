/*
 * Bare RecyclerView view holder: the constructor just hands its view to the base class.
 */
package app.ui2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(final View view) {
        super(view);
    }
}
