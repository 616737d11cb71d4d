/*
 * Restyles a category row as it gains or loses focus and reports the focused row's adapter
 * position to onFocus. Focused rows get focusBackground with a white name; unfocused rows keep
 * that background when dimmed is true, otherwise drop to fixed muted styling.
 */
package app.movie.detail;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public final class FocusStyler implements View.OnFocusChangeListener
{
    public final CategoryHolder holder;
    public final kotlin.jvm.functions.Function1 onFocus;
    public final boolean dimmed;
    public final int focusBackground;
    public final int focusTextColor;

    public FocusStyler(final CategoryHolder holder, final kotlin.jvm.functions.Function1 onFocus, final int focusBackground, final int focusTextColor, final boolean dimmed) {
        this.holder = holder;
        this.onFocus = onFocus;
        this.focusBackground = focusBackground;
        this.focusTextColor = focusTextColor;
        this.dimmed = dimmed;
    }

    @Override
    public final void onFocusChange(final View view, final boolean b) {
        final CategoryHolder holder = this.holder;
        final TextView count = holder.count;
        final TextView name = holder.name;
        final int focusBackground = this.focusBackground;
        final int focusTextColor = this.focusTextColor;
        if (b) {
            final int b2 = holder.getAbsoluteAdapterPosition();
            // -1 is RecyclerView.NO_POSITION, returned while the holder has no adapter position;
            // the callback is skipped then, but styling still applies.
            if (b2 != -1) {
                final kotlin.jvm.functions.Function1 onFocus = this.onFocus;
                if (onFocus != null) {
                    onFocus.invoke(b2);
                }
            }
            view.setBackgroundResource(focusBackground);
            name.setTextColor(Color.WHITE);
            // count may be null when the row layout lacks that view; name is used unchecked, so
            // the layout must provide it.
            if (count != null) {
                count.setTextColor(focusTextColor);
            }
        }
        else if (this.dimmed) {
            // Unfocused but dimmed: background and count color stay as when focused, and only the
            // name color changes.
            view.setBackgroundResource(focusBackground);
            name.setTextColor(Color.parseColor("#F1F5F9"));
            if (count != null) {
                count.setTextColor(focusTextColor);
            }
        }
        else {
            // Neither focused nor dimmed: the background and colors passed to the constructor are
            // ignored and fixed values are used.
            view.setBackgroundResource(17170445);
            name.setTextColor(Color.parseColor("#64748B"));
            if (count != null) {
                count.setTextColor(Color.parseColor("#3D4F60"));
            }
        }
    }
}
