/*
 * Runs one deferred step on an EpisodeBrowserController, so it can be posted to a view's queue.
 */
package app.player;


public final class RecyclerFocusTask implements Runnable {
    public final int action;
    public final EpisodeBrowserController owner;

    public RecyclerFocusTask(EpisodeBrowserController episodeBrowserController, int action) {
        this.action = action;
        this.owner = episodeBrowserController;
    }

    @Override
    public final void run() {
        // Actions 0 and 1 both focus the recycler view, while 2 and any other value reapply the
        // carousel effect.
        switch (this.action) {
            case 0:
                this.owner.recyclerView.requestFocus();
                return;
            case 1:
                this.owner.recyclerView.requestFocus();
                return;
            case 2:
                this.owner.applyCarouselEffect();
                return;
            default:
                this.owner.applyCarouselEffect();
                return;
        }
    }
}
