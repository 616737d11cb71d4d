/*
 * Focus listener that swaps a view's background: gaining focus installs a new rounded
 * GradientDrawable with fixed fill and stroke colors, and losing focus sets null, which also drops
 * any background the view had before.
 */
package app.settings;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public final class FocusHighlightListener implements View.OnFocusChangeListener {

    /**
     * Used as a scale factor, not a radius: for 2.0 the corner radius is 16 and the stroke width
     * 4; the stroke width is truncated, so 1.3 gives 2.
     */
    public final float cornerRadius;

    public FocusHighlightListener(float f) {
        this.cornerRadius = f;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        GradientDrawable gradientDrawable;
        if (z) {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(this.cornerRadius * 8.0f);
            gradientDrawable.setColor(0x1A00F0FF);
            gradientDrawable.setStroke((int) (this.cornerRadius * 2.0f), 0x5C00F0FF);
        } else {
            gradientDrawable = null;
        }
        view.setBackground(gradientDrawable);
    }
}
