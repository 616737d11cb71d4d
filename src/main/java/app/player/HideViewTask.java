/*
 * Defers the hiding of live-surf overlay parts to a Runnable. The action code picks which part to
 * hide: the categories drawer, the scrim, or the main drawer.
 */
package app.player;

import android.view.View;

/**
 * Each action hides one part of the overlay. Actions 0 and 2 do the same thing.
 */
public final class HideViewTask implements Runnable {
    public final int action;
    public final LiveSurfOverlay overlay;

    public HideViewTask(LiveSurfOverlay liveSurfOverlay, int action) {
        this.action = action;
        this.overlay = liveSurfOverlay;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.overlay.categoriesDrawer.setVisibility(View.GONE);
                return;
            case 1:
                this.overlay.scrim.setVisibility(View.GONE);
                return;
            case 2:
                this.overlay.categoriesDrawer.setVisibility(View.GONE);
                return;
            // Any action other than 0, 1 or 2 lands here.
            default:
                LiveSurfOverlay liveSurfOverlay = this.overlay;
                liveSurfOverlay.drawer.setVisibility(View.GONE);
                // The translation is reset to 0 after hiding, so the drawer starts from its
                // resting position the next time it is made visible.
                liveSurfOverlay.drawer.setTranslationX(0.0f);
                return;
        }
    }
}
