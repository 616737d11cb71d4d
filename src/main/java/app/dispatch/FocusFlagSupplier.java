/*
 * Supplies an id-chosen result for a SearchFragment: id 0 reports a focus-related boolean, and any
 * other id clears the results.
 */
package app.dispatch;

import com.debridxtream.tv.R;

public final class FocusFlagSupplier implements bj.a_2 {

    /**
     * Chooses the branch in invoke; every id other than 0 takes the default.
     */
    public final int id;
    public final SearchFragment fragment;

    public FocusFlagSupplier(SearchFragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        switch (id) {
            case 0:
                // Returns true when the ui_uses_dpad_focus resource is false.
                return !this.fragment.getResources().getBoolean(R.bool.ui_uses_dpad_focus);
            default:
                // Replaces the results with an empty list.
                this.fragment.results.y(oi.v_2.a);
                return ni.o_2.a;
        }
    }
}
