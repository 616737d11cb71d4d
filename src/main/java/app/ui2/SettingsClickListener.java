/*
 * Click handler whose owner holds a LiveFragment in value: mode 0 turns the fragment's search
 * state active, and mode 1 and every other mode navigate to settings with a new LazyProvider(11).
 */
package app.ui2;

import android.view.View;

import app.dispatch2.LazyProvider;
import app.home.focus.BindingHolder;
import app.navigation.Navigator;

public final class SettingsClickListener implements View.OnClickListener {
    public final int mode;
    public final BindingHolder owner;

    public SettingsClickListener(final BindingHolder bindingHolder, final int mode) {
        this.mode = mode;
        this.owner = bindingHolder;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            default: {
                // value is cast to LiveFragment in every branch, so anything else stored there
                // throws ClassCastException on click.
                Navigator.navigate((LiveFragment)this.owner.value, "settings", new LazyProvider(11));
                break;
            }
            case 1: {
                Navigator.navigate((LiveFragment)this.owner.value, "settings", new LazyProvider(11));
                break;
            }
            case 0: {
                ((LiveFragment)this.owner.value).getSearchState().setActive(true);
                break;
            }
        }
    }
}
