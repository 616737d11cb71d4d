/*
 * Holds a row binding and hands its root view to RecyclerView, so bind code reaches the row's
 * views through item.
 */
package app.movie.detail;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.RowBindingBase;

public final class ItemHolder extends RecyclerView.ViewHolder
{
    public final RowBindingBase item;

    public ItemHolder(final RowBindingBase item) {
        super(item.root);
        this.item = item;
    }
}
