package app.dispatch;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeListener implements TextWatcher
{

    public final int id;
    public final Object owner;
    public TextChangeListener(Object owner, int id) {
        this.id = id;
        this.owner = owner;
    }
    @Override
    public void afterTextChanged(Editable s) {
        // Id 0 is the search fragment. A null Editable counts as the empty string.
        // Other ids (the setup form, the media search controller, the content binding, the live
        // channel search) are TextChangeListener2's.
        if (id == 0) {
            SearchFragment fragment = (SearchFragment)owner;
            String text;
            if (s == null) {
                text = null;
            } else {
                text = s.toString();
            }

            if (text == null) {
                text = "";
            }

            // Search runs only when the text differs from the stored query, so setting the same
            // text again does not search twice.
            if (!text.equals(fragment.getSearchQuery())) {
                fragment.setSearchQuery(text);
                fragment.onQueryChanged();
            }
        }

    }

    /**
     * No-op.
     */
    @Override
    public void beforeTextChanged(CharSequence s, final int start, final int count, final int after)
    {
    }

    /**
     * No-op.
     */
    @Override
    public void onTextChanged(CharSequence s, final int start, final int before, final int count)
    {
    }

}
