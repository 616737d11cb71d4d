/*
 * Pairs a target object with a kind number. scheduleLayout treats the target as a RecyclerView and
 * schedules a refresh on it, while the observer-style callbacks do nothing.
 */
package app.series;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

public final class RecyclerViewRefresher {
    public final int kind;
    public final Object target;

    public RecyclerViewRefresher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // Posts the child update on the next animation frame when possible, otherwise requests a layout.
    public void scheduleLayout() {
        // The cast assumes target is a RecyclerView whatever kind holds; anything else throws
        // ClassCastException.
        RecyclerView recyclerView = (RecyclerView) this.target;
        if (recyclerView.J && recyclerView.I) {
            s4.m0_2 updateTask = recyclerView.y;
            WeakHashMap weakHashMap = q0.n0_2.a;
            recyclerView.postOnAnimation(updateTask);
            return;
        }
        recyclerView.Q = true;
        recyclerView.requestLayout();
    }

    /**
     * These callbacks are empty, so changes reported through them trigger nothing until
     * scheduleLayout is called.
     */
    public final void onChanged() {
    }

    public final void onItemRangeChanged(int start, int count) {
    }

    public final void onItemRangeInserted(int start, int count) {
    }

    public final void onItemRangeMoved(int start, int count) {
    }

    public final void onItemRangeRemoved(int start, int count) {
    }

    public final void onStateChanged() {
    }
}
