/*
 * Moves focus to the next-episode controller's root view. Action 0 only posts action 1 onto that
 * view's message queue. Action 1 makes the actual focus request, so focus is requested on a later
 * pass of the main loop rather than at once.
 */
package app.player;

import android.util.Log;
import android.view.View;

public final class NextEpisodeFocusTask implements Runnable {
    public final int action;
    public final NextEpisodeController manager;

    public NextEpisodeFocusTask(NextEpisodeController nextEpisodeController, int action) {
        this.action = action;
        this.manager = nextEpisodeController;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                NextEpisodeController nextEpisodeController = this.manager;
                View view = nextEpisodeController.rootView;
                if (view != null) {
                    // If rootView is null, nothing is posted and focus is never requested.
                    view.post(new NextEpisodeFocusTask(nextEpisodeController, 1));
                    return;
                }
                return;
            default:
                NextEpisodeController nextEpisodeController2 = this.manager;
                // Any exception from the focus request is logged as a warning and swallowed, so a
                // failed focus does not break the caller.
                try {
                    View view2 = nextEpisodeController2.rootView;
                    if (view2 != null) {
                        view2.requestFocus();
                    }
                    return;
                } catch (Exception e) {
                    Log.w("PlayerNextEpisodeManager", "Next-episode focus failed", e);
                    return;
                }
        }
    }
}
