package app.dispatch;

import android.view.View;

import app.ui2.SearchBar;

public final class DigitClickListener2 implements View.OnClickListener
{
    /**
     * The character appended when the key is clicked.
     */
    public final char digit;

    /**
     * @param digit the character this key appends
     */
    public DigitClickListener2(Object owner, char digit, int id) {
        this.id = id;
        this.owner = owner;
        this.digit = digit;
    }
    public final Object owner;

    @Override
    public void onClick(View v) {
        // The debrid search bar's role of DigitClickListener (any id but the search screen's 0),
        // split out; out of the build until SearchBar has these members.
        {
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
