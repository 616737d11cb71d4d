package app.series3;

import androidx.recyclerview.widget.RecyclerView;
import app.ui.binding.TorrentRowViews;
import app.settings.ContentAdapter;

/**
 * Keeps the row binding. The root view comes from inflate.layout.
 */
public final class SeasonViewHolder extends RecyclerView.ViewHolder {

    public final TorrentRowViews binding;

    public SeasonViewHolder(final ContentAdapter listener, final TorrentRowViews inflate) {
        super(inflate.layout);
        this.binding = inflate;
    }
}
