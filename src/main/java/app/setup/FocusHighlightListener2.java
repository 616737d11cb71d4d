package app.setup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.debridxtream.tv.R;

import app.home.ApiSource;

public final class FocusHighlightListener2 implements View.OnFocusChangeListener {
    public final int kind;
    public final View row;
    public final Object owner;
    public final Object primary;
    public final Object secondary;

    public FocusHighlightListener2(View profileRow, Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.row = profileRow;
        this.owner = obj;
        this.primary = obj2;
        this.secondary = obj3;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        // The profile marks' role of FocusHighlightListener (any kind but the login screen's 0),
        // split out: an ApiSource and two Strings. Out of the build until that ApiSource's hint
        // members exist.
        switch (this.kind) {
            default: {
                ApiSource source = (ApiSource) this.owner;
                String first = (String) this.primary;
                String second = (String) this.secondary;
                int background = z ? R.drawable.bg_profile_mark_focused : R.drawable.bg_profile_mark;
                View row = this.row;
                row.setBackgroundResource(background);
                // The hint is shown on focus and hidden as soon as this row loses focus.
                if (z) {
                    source.showProfileHint(first, second, row);
                } else {
                    source.hideProfileHint();
                }
                return;
            }
        }
    }
}
