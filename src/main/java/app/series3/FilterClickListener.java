/*
 * Click handler for the filter controls of a MediaSearchController, where action picks the effect
 * on its source.
 */
package app.series3;

import android.view.View;

import app.search.MediaSearchController;

public final class FilterClickListener implements View.OnClickListener {
    public final int action;
    public final MediaSearchController owner;

    public FilterClickListener(final MediaSearchController owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {

        // 0 clears the filter, 1 selects QUALITY, 2 selects LANGUAGE, and any other value selects
        // CONTAINER.
        switch (action) {
            case 0:
                owner.source.resetFilter();
                break;
            case 1:
                owner.source.setFilterCategory(FilterCategory.QUALITY);
                break;
            case 2:
                owner.source.setFilterCategory(FilterCategory.LANGUAGE);
                break;
            default:
                owner.source.setFilterCategory(FilterCategory.CONTAINER);
        }
    }
}
