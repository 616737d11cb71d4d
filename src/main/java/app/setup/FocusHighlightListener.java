/*
 * Restyles a login field row when its focus changes. Kind 0 swaps the row background, raises or
 * lowers its elevation, recolors the label and icon, and tells the LoginFragment on gaining focus.
 * Other kinds do nothing.
 */
package app.setup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.debridxtream.tv.R;


public final class FocusHighlightListener implements View.OnFocusChangeListener {
    public final int kind;
    public final View row;
    public final Object owner;
    public final Object primary;
    public final Object secondary;

    /**
     * owner, primary and secondary are cast only in kind 0, to LoginFragment, TextView and
     * ImageView in that order; any other object there fails with ClassCastException on the first
     * focus change.
     */
    public FocusHighlightListener(View profileRow, Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.row = profileRow;
        this.owner = obj;
        this.primary = obj2;
        this.secondary = obj3;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        switch (this.kind) {
            case 0: {
                LoginFragment fragment = (LoginFragment) this.owner;
                TextView label = (TextView) this.primary;
                ImageView icon = (ImageView) this.secondary;
                int normalColor = LoginFragment.COLOR_DEFAULT;
                int focusedColor = LoginFragment.COLOR_FOCUSED;
                int background = z ? R.drawable.bg_login_field_focused : R.drawable.bg_login_field;
                View row = this.row;
                row.setBackgroundResource(background);
                // 6 dp converted to pixels: at density 2.0 the focused row rises 12 px, and losing
                // focus resets the elevation to 0.
                row.setElevation(z ? fragment.getResources().getDisplayMetrics().density * 6.0F : 0.0F);
                label.setTextColor(z ? focusedColor : normalColor);
                // The icon is tinted with the same color as the label, so both switch together.
                icon.setColorFilter(z ? focusedColor : normalColor);
                // Only gaining focus notifies the fragment; losing focus just restores the plain
                // style.
                if (z) {
                    fragment.onFieldFocused();
                }
                return;
            }
            default:
                // Other kinds (the profile marks') are FocusHighlightListener2's.
                return;
        }
    }
}
