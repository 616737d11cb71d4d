package app.series;

import androidx.recyclerview.widget.RecyclerView;

import binding.SummaryHolder;
import vod.PositionCallback;

/**
 * Posted work item whose kind picks the action; payload and view are cast per kind, so they must
 * match the kind they were built with. Kind 0: the series tab's category list scrolled to a saved
 * position, told it ([PositionCallback]) and focused there. The other kinds are DeferredAction2.
 */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object payload;
    public final Object view;
    public final int position;

    /**
     * Argument order is payload, position, kind, view, which differs from the field order.
     */
    public DeferredAction(Object obj, int i, int i2, Object obj2) {
        this.kind = i2;
        this.payload = obj;
        this.position = i;
        this.view = obj2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                FocusRestorer focusController = (FocusRestorer) this.payload;
                PositionCallback positionCallback = (PositionCallback) this.view;
                int i2 = this.position;
                SeriesFragment seriesFragment = (SeriesFragment) focusController.host;
                RecyclerView recyclerView = (RecyclerView) ((SummaryHolder) focusController.binding).list;
                // Skipped entirely once the fragment is detached; the position callback does not
                // fire then.
                if (seriesFragment.isAdded()) {
                    recyclerView.scrollToPosition(i2);
                    if (positionCallback != null) {
                        positionCallback.onPositionSelected(i2);
                    }
                    // Posting runs the follow-up on a later message-queue turn, after the
                    // selection callback above has already run.
                    recyclerView.post(new SeriesRestoreTask(focusController, 3));
                    return;
                }
                return;
            default:
                // Kinds 1 and up are DeferredAction2.
                return;
        }
    }
}
