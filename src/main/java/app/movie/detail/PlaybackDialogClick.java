package app.movie.detail;

import android.content.DialogInterface;

import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo;

import app.movie.actions.VodDetailController;

/**
 * Handles a choice of the movies tab's long-press menu. Item 0 starts ToggleFavoriteCoroutine,
 * item 1 starts WatchedStateCoroutine, and any other index does nothing.
 */
public final class PlaybackDialogClick implements DialogInterface.OnClickListener
{
    public final VodDetailController controller;
    public final XtreamVodInfo vodInfo;
    public final String streamId;
    public final boolean isFavorite;
    public final String watchKey;
    public final boolean watched;

    public PlaybackDialogClick(final VodDetailController controller, final XtreamVodInfo vodInfo, final String streamId, final boolean isFavorite, final String watchKey, final boolean watched) {
        this.controller = controller;
        this.vodInfo = vodInfo;
        this.streamId = streamId;
        this.isFavorite = isFavorite;
        this.watchKey = watchKey;
        this.watched = watched;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final VodDetailController controller = this.controller;
        final XtreamVodInfo vodInfo = this.vodInfo;
        final String streamId = this.streamId;
        if (n != 0) {
            if (n != 1) {
                return;
            }
            // Both run in the fragment's view scope, so they end with the view.
            controller.launch(new WatchedStateCoroutine(controller, this.watched, this.watchKey, vodInfo, streamId));
        }
        else {
            controller.launch(new ToggleFavoriteCoroutine(this.isFavorite, controller, streamId, vodInfo));
        }
    }
}
