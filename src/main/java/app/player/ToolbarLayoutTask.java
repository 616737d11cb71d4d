/*
 * Runs one of two deferred steps on the live guide overlay. Action 0 hides the guide and empties
 * its time bar. Any other action computes the timeline width from the channel list and redraws the
 * EPG rows.
 */
package app.player;

import android.view.View;

public final class ToolbarLayoutTask implements Runnable {
    public final int action;
    public final LiveGuideOverlay overlay;

    public ToolbarLayoutTask(LiveGuideOverlay liveGuideOverlay, int action) {
        this.action = action;
        this.overlay = liveGuideOverlay;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                LiveGuideOverlay liveGuideOverlay = this.overlay;
                liveGuideOverlay.guideOverlay.setVisibility(View.GONE);
                // The time-bar children are removed along with hiding, so a later show starts with
                // an empty time bar.
                liveGuideOverlay.timeBar.removeAllViews();
                return;
            default:
                LiveGuideOverlay liveGuideOverlay2 = this.overlay;
                // 140 dp is reserved out of the list width. For example, with a 1200-pixel list at
                // density 2, 1200 - 280 = 920. Negative results are clamped to 0.
                int width = liveGuideOverlay2.channelList.getWidth() - (int) (140.0f * liveGuideOverlay2.root.getResources().getDisplayMetrics().density);
                if (width < 0) {
                    width = 0;
                }
                liveGuideOverlay2.timelineWidth = width;
                if (width == 0) {
                    // Channel list not laid out yet: fall back to the screen width
                    int fallbackWidth = liveGuideOverlay2.root.getResources().getDisplayMetrics().widthPixels - (int) (140.0f * liveGuideOverlay2.root.getResources().getDisplayMetrics().density);
                    if (fallbackWidth < 0) {
                        fallbackWidth = 0;
                    }
                    liveGuideOverlay2.timelineWidth = fallbackWidth;
                }
                // The rows are redrawn only after timelineWidth has been set, since the width is
                // stored before this call.
                liveGuideOverlay2.updateEpgRows(true);
                return;
        }
    }
}
