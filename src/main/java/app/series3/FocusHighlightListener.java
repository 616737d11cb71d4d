/*
 * Paints a view's background from its focus: focused views get the stronger tint. Unfocused views
 * keep the fainter tint only when built as selected; otherwise they get a transparent background
 * (0).
 */
package app.series3;

import android.view.View;

public final class FocusHighlightListener implements View.OnFocusChangeListener {
    public final boolean selected;

    public FocusHighlightListener(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus) {
            v.setBackgroundColor(0x2400F0FF);
        } else {
            if (selected) {
                v.setBackgroundColor(0x1400F0FF);
            } else {
                v.setBackgroundColor(0);
            }
        }

    }
}
