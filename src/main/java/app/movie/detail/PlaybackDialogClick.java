package app.movie.detail;

import android.content.DialogInterface;

import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo;

import app.playback.PlaybackController;

/**
 * Handles a dialog choice. Item 0 starts ToggleFavoriteCoroutine, item 1 starts
 * WatchedStateCoroutine, and any other index does nothing.
 */
public final class PlaybackDialogClick implements DialogInterface.OnClickListener
{
    public final PlaybackController controller;
    public final XtreamVodInfo vodInfo;
    public final String title;
    public final boolean useDebrid;
    public final String name;
    public final boolean forceDownload;

    public PlaybackDialogClick(final PlaybackController controller, final XtreamVodInfo vodInfo, final String title, final boolean useDebrid, final String name, final boolean forceDownload) {
        this.controller = controller;
        this.vodInfo = vodInfo;
        this.title = title;
        this.useDebrid = useDebrid;
        this.name = name;
        this.forceDownload = forceDownload;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final PlaybackController controller = this.controller;
        final XtreamVodInfo vodInfo = this.vodInfo;
        final String title = this.title;
        if (n != 0) {
            if (n != 1) {
                return;
            }
            // forceDownload is what reaches the coroutine's watched argument.
            final boolean watched = this.forceDownload;
            final String name = this.name;
            // controller.host must be a VodBrowseFragment, or this cast throws ClassCastException
            // before anything is launched.
            tl.e0_2.w(androidx.lifecycle.u0_2.d((VodBrowseFragment)controller.host), null, null, new WatchedStateCoroutine(controller, watched, name, vodInfo, title, null), 3);
        }
        else {
            final boolean useDebrid = this.useDebrid;
            tl.e0_2.w(androidx.lifecycle.u0_2.d((VodBrowseFragment)controller.host), null, null, new ToggleFavoriteCoroutine(useDebrid, controller, title, vodInfo, null), 3);
        }
    }
}
