package app.series3;

import adapter.ItemHolder;
import app.ui.binding.TorrentRowViews;
import app.settings.ContentAdapter;

/**
 * Keeps the row binding. The root view comes from inflate.layout.
 */
public final class SeasonViewHolder extends ItemHolder {

    public final TorrentRowViews binding;

    public SeasonViewHolder(final ContentAdapter listener, final TorrentRowViews inflate) {
        super(inflate.layout);
        this.binding = inflate;
    }
}
