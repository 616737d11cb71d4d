/*
 * Row holder that keeps only the TorrentRowViews binding, whose layout becomes the item view; the
 * adapter argument is not stored.
 */
package app.series3;

import androidx.recyclerview.widget.RecyclerView;
import app.ui.binding.TorrentRowViews;

public final class SeasonViewHolder extends RecyclerView.ViewHolder {

    public final TorrentRowViews binding;

    public SeasonViewHolder(final StreamOptionsAdapter listener, final TorrentRowViews inflate) {
        super(inflate.layout);
        this.binding = inflate;
    }
}
