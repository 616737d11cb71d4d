/*
 * Binds one episode row: the row's root view routes clicks, focus gains and long clicks to the
 * owning EpisodesAdapter. The episode is looked up by the holder's current adapter position when
 * the event fires, not when the row is bound.
 */
package app.series3;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import app.cache3.EpisodeEntity2;
import app.database.files.PlaybackUrlBuilder;
import app.player.EpisodeController;
import app.series.ItemLongClickListener;

public final class EpisodeViewHolder extends RecyclerView.ViewHolder {

    public static final int FLAG_NONE = 0;

    public final EpisodeController boundItem;
    public final EpisodesAdapter listener;

    public EpisodeViewHolder(final EpisodesAdapter listener,
                             final EpisodeController inflate) {
        super(inflate.getRoot());
        this.listener = listener;
        this.boundItem = inflate;

        final FrameLayout root = this.boundItem.getRoot();
        // A click plays the row's episode (its streams panel opens), focus selects it: the roles 18 of
        // app.home.ClickDispatcher and 8 of app.series.FocusDispatcher, inlined. Rows without an
        // episode at their position are ignored. The long click is ItemLongClickListener 4 (watched menu).
        root.setOnClickListener(v -> {
            EpisodeEntity2 episode = listener.peekAt(getBindingAdapterPosition());
            if (episode != null) listener.getPrimaryAction().invoke(episode);
        });
        // Only gaining focus reports the episode; losing focus does nothing.
        root.setOnFocusChangeListener((v, hasFocus) -> {
            EpisodeEntity2 episode = hasFocus ? listener.peekAt(getBindingAdapterPosition()) : null;
            if (episode != null) listener.getSecondaryAction().invoke(episode);
        });
        root.setOnLongClickListener(new ItemLongClickListener(4, this.listener, this));
    }

    /**
     * Returns null when the adapter has no posterOverride. Otherwise it passes the episode's
     * season, id, title and number, with that value, to PlaybackUrlBuilder.buildEpisodeUrl.
     */
    public final String buildSubtitle(final EpisodeEntity2 episode) {
        String posterOverride = this.listener.posterOverride;
        if (posterOverride == null) {
            return null;
        } else {
            String id = episode.getEpisodeId();
            return PlaybackUrlBuilder.buildEpisodeUrl(episode.getSeasonNumber(), id, posterOverride, episode.getTitle(), episode.getEpisodeNumber());
        }
    }

    /**
     * Gives whole minutes with the remainder dropped and an "M" suffix, e.g. 125 gives "2M"; zero
     * or negative input gives an empty string.
     */
    public static String formatRuntime(long totalSeconds) {
        if (totalSeconds <= 0L) {
            return "";
        } else {
            return totalSeconds / 60 + "M";
        }
    }
}
