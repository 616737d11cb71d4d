package app.focus;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


/**
 * RecyclerView scroll listener that clears the focus animation of every
 * non-focused child while the list is being dragged or is settling.
 */
public final class ScrollFocusListener extends RecyclerView.OnScrollListener {

    /**
     * Acts only while the list is dragging or settling. The idle state leaves every child
     * unchanged.
     */
    @Override
    public final void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            final int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = recyclerView.getChildAt(i);
                // The focused child keeps its animation, so only the highlight on the current item
                // stays visible.
                if (!child.isFocused()) {
                    FocusAnimUtils.clearFocusAnimation(child);
                }
            }
        }
    }
}
