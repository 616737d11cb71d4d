/*
 * Click handler for the live screen: mode 0 opens and resets the search panel and starts a fresh
 * empty search, while any other mode navigates to settings with a callback that does nothing but
 * return Unit.
 */
package app.ui2;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.navigation.Navigator;
import app.search.MediaSearchController;


public final class SearchToggleListener implements View.OnClickListener {
    public final int mode;
    public final LiveFragment owner;

    public SearchToggleListener(final LiveFragment liveFragment, final int mode) {
        this.mode = mode;
        this.owner = liveFragment;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            default: {
                Navigator.navigate(this.owner, "settings", () -> kotlin.Unit.INSTANCE);
                break;
            }
            case 0: {
                final SearchBar searchBar = this.owner.searchBar;
                if (searchBar != null) {
                    final MediaSearchController controller = searchBar.controller;
                    final View search_panel = searchBar.searchPanel;
                    search_panel.setVisibility(View.VISIBLE);
                    // The panel starts transparent and shifted up by 12 times density, then slides
                    // and fades into place over 200 ms.
                    search_panel.setAlpha(0.0f);
                    search_panel.setTranslationY(searchBar.density * -12);
                    search_panel.animate().alpha(1.0f).translationY(0.0f).setDuration(200L).start();
                    searchBar.setOpen(false);
                    // Query and type filter return to "" and "all", and each chip is restyled by
                    // whether it has focus now.
                    searchBar.query = "";
                    searchBar.typeFilter = "all";
                    for (final TextView textView : searchBar.chips) {
                        searchBar.setChipState(textView, textView.isFocused());
                    }
                    searchBar.refreshResults();
                    final String query = searchBar.query;
                    // requestId grows by one before each search so this call carries a new number;
                    // with requestId 4 the search runs as search(5, "").
                    final int n = searchBar.requestId + 1;
                    searchBar.requestId = n;
                    searchBar.search(n, query);
                    // Read once so both checks below agree: when set, the controller's text is
                    // cleared and its edit field takes focus with a posted follow-up; when unset,
                    // a SearchFocusRunnable is posted on the panel instead.
                    final boolean suppressSearch = searchBar.suppressSearch;
                    if (suppressSearch) {
                        controller.setSearchText("");
                    }
                    else {
                        search_panel.post(new SearchFocusRunnable(searchBar, 12));
                    }
                    if (suppressSearch) {
                        final EditText search_edit = (EditText)controller.searchEdit;
                        if (search_edit != null) {
                            search_edit.requestFocus();
                            search_edit.post(new SearchFocusRunnable(search_edit, 11));
                        }
                    }
                    break;
                }
                break;
            }
        }
    }
}
