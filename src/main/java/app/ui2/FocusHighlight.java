package app.ui2;

import android.view.View;

public final class FocusHighlight {
    // Wraps the view's existing focus listener so it keeps being called.
    public static void applyFocusScale(final View view, final float n) {
        // Each call adds another wrapping layer around whatever listener is currently set.
        view.setOnFocusChangeListener((View.OnFocusChangeListener)new ZoomFocusListener(n, view.getOnFocusChangeListener()));
    }
}
