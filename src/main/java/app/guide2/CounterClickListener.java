/*
 * Each click changes the owning GuideFragment's shared dayOffset field directly, then asks the
 * fragment to render, so the render reads the updated offset.
 */
package app.guide2;

import android.view.View;

// Steps the fragment's day offset back (index 0) or forward, then re-renders the view.
public final class CounterClickListener implements View.OnClickListener {
    public final int index;
    public final GuideFragment owner;
    public final View view;

    public CounterClickListener(GuideFragment owner, View view, int index) {
        this.index = index;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0: {
                owner.dayOffset--;
                // Renders this.view, the view captured at construction; the clicked view passed in
                // is ignored.
                owner.renderDay(this.view);
                return;
            }
            default: {
                owner.dayOffset++;
                owner.renderDay(this.view);
            }
        }
    }
}
