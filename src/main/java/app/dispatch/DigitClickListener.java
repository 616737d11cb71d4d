package app.dispatch;

import android.view.View;


public final class DigitClickListener implements View.OnClickListener
{
    /**
     * The character appended when the key is clicked.
     */
    public final char digit;

    /**
     * @param digit the character this key appends
     */
    public DigitClickListener(Object owner, char digit, int id) {
        this.id = id;
        this.owner = owner;
        this.digit = digit;
    }
    public final Object owner;

    @Override
    public void onClick(View v) {
        // Id 0 casts the owner to SearchFragment. A mismatched owner throws ClassCastException.
        if (id == 0) {
            SearchFragment fragment;
            appendToQuery: {
                fragment = (SearchFragment) owner;
                // Input is capped at 32 characters. At 32 or more the click is ignored, with no
                // search and no notification.
                if (fragment.getSearchQuery().length() < 32) {
                    SearchFragment target = fragment;
                    char digit = this.digit;
                    target.setSearchQuery(fragment.getSearchQuery() + digit);
                    fragment.onQueryChanged();
                    break appendToQuery;
                }
            }
            return;
        }
        // Other ids (the debrid search bar's keys) are DigitClickListener2's.
    }

    public final int id;
}
