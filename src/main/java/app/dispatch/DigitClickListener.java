package app.dispatch;

import android.view.View;

import app.ui2.SearchBar;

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
        // Id 0 casts the owner to SearchFragment, and any other id casts it to SearchBar. A
        // mismatched owner throws ClassCastException.
        if (id == 0) {
            SearchFragment fragment;
            appendToQuery: {
                fragment = (SearchFragment) owner;
                // Input is capped at 32 characters. At 32 or more the click is ignored, with no
                // search and no notification.
                if (fragment.query.length() < 32) {
                    SearchFragment target = fragment;
                    char digit = this.digit;
                    target.query = fragment.query + digit;
                    fragment.search();
                    break appendToQuery;
                }
            }
            return;
        } else {
            SearchBar searchBar;
            appendToText:
            {
                searchBar = (SearchBar) owner;
                // The same 32-character cap applies here. A full bar gets no notifyChanged call.
                if (searchBar.text.length() < 32) {
                    SearchBar target = searchBar;
                    char digit = this.digit;
                    target.text = searchBar.text + digit;
                    searchBar.notifyChanged();
                    break appendToText;
                }
            }
            return;
        }
    }

    public final int id;
}
