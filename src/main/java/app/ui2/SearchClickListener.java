/*
 * Click handler for the search controller: mode 0 empties the search text, and any other mode
 * calls invoke on the controller's source.
 */
package app.ui2;

import android.view.View;

import androidx.lifecycle.v0_2;

import app.search.MediaSearchController;

public final class SearchClickListener implements View.OnClickListener {
    public final int mode;
    public final MediaSearchController owner;

    public SearchClickListener(final MediaSearchController mediaSearchController, final int mode) {
        this.mode = mode;
        this.owner = mediaSearchController;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            // source is cast to v0_2 here, so it must be of that type or a ClassCastException is
            // thrown.
            default: {
                ((v0_2)this.owner.source).invoke();
                break;
            }
            case 0: {
                this.owner.setSearchText("");
                break;
            }
        }
    }
}
