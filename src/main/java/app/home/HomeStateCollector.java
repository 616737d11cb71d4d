package app.home;

import android.view.View;

import java.util.List;

/**
 * Mode 0 renders each emitted HomeUiState. Any other mode receives the favorites list and
 * re-renders with the current UI state.
 */
public final class HomeStateCollector implements wl.i {

    public final int mode;
    public final HomePhoneFragment host;
    public final View view;

    public HomeStateCollector(HomePhoneFragment host, View view, int mode) {
        this.mode = mode;
        this.host = host;
        this.view = view;
    }

    @Override
    public final Object emit(Object value, ri.d_2 continuation) {
        switch (mode) {
            case 0: {
                HomeUiState homeUiState = (HomeUiState) value;
                HomePhoneFragment.renderPhoneHome(this.host, view, homeUiState);
                return ni.o_2.a;
            }
            default: {
                List favorites = (List) value;
                HomePhoneFragment host = this.host;
                // Favorites are stored before rendering so the render sees the new list. The state
                // comes from the view model, not from this emission.
                host.favorites = favorites;
                HomeUiState homeUiState = (HomeUiState) ((HomeViewModel) host.viewModel.getValue()).uiState.a.j();
                HomePhoneFragment.renderPhoneHome(host, view, homeUiState);
                return ni.o_2.a;
            }
        }
    }
}
