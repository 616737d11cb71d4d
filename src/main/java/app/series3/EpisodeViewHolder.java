package app.series3;

import android.widget.FrameLayout;

import adapter.ItemHolder;
import app.cache3.EpisodeEntity2;
import app.database.files.PlaybackUrlBuilder;
import app.home.ClickDispatcher;
import app.player.EpgController;
import app.player.KeyHandler;
import app.series.FocusDispatcher;
import app.series.ItemLongClickListener;

public final class EpisodeViewHolder extends ItemHolder {

    public static final int FLAG_NONE = 0;

    public final EpgController boundItem;
    public final EpisodesAdapter listener;

    public EpisodeViewHolder(final EpisodesAdapter listener,
                             final EpgController inflate) {
        super((FrameLayout) inflate.root);
        this.listener = listener;
        this.boundItem = inflate;

        final FrameLayout root = (FrameLayout) this.boundItem.root;
        // The numbers 18, 8, 6 and 4 pick this holder's behaviour inside the shared dispatcher
        // classes.
        root.setOnClickListener(new ClickDispatcher(18, this.listener, this));
        root.setOnFocusChangeListener(new FocusDispatcher(8, this.listener, this));
        root.setOnKeyListener(new KeyHandler(6, this, this.listener));
        root.setOnLongClickListener(new ItemLongClickListener(4, this.listener, this));
    }

    public final String buildSubtitle(final EpisodeEntity2 episode) {
        // Without a poster override on the adapter this returns null. Otherwise it returns the
        // PlaybackUrlBuilder result for the episode.
        String posterOverride = this.listener.posterOverride;
        if (posterOverride == null) {
            return null;
        } else {
            String id = episode.id;
            return PlaybackUrlBuilder.build(episode.seasonNumber, id, posterOverride, null, episode.episodeNumber);
        }
    }

    public static String formatRuntime(long totalMins) {
        // A zero or negative value gives an empty string.
        if (totalMins <= 0L) {
            return "";
        } else {
            return totalMins / 60 + "M";
        }
    }
}
