/*
 * Looks up the name, count and indicator views of one category row once, when the holder is built,
 * so binding and focus code reuse them.
 */
package app.movie.detail;

import android.view.View;
import android.widget.TextView;

import com.debridxtream.tv.R;

public final class CategoryHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder
{
    public final TextView name;
    public final TextView count;
    public final View indicator;

    public CategoryHolder(final View view) {
        super(view);
        this.name = (TextView)view.findViewById(R.id.tv_category_name);
        // findViewById returns null when the layout lacks the id; FocusStyler checks count for
        // null.
        this.count = (TextView)view.findViewById(R.id.tv_category_count);
        this.indicator = view.findViewById(R.id.v_active_indicator);
    }
}
