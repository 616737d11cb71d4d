/*
 * Flow collector that redraws the phone home screen into view, with mode choosing the value type.
 * Mode 0 takes a HomeUiState and renders it directly. Any other mode takes a favorites list and
 * stores it on the host. It then renders the view model's current UI state, so a favorites change
 * alone causes a redraw.
 */
package app.home;

import android.view.View;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class HomeStateCollector implements FlowCollector<Object> {

    public final int mode;
    public final HomePhoneFragment host;
    public final View view;

    public HomeStateCollector(HomePhoneFragment host, View view, int mode) {
        this.mode = mode;
        this.host = host;
        this.view = view;
    }

    @Override
    public final Object emit(Object value, Continuation<? super Unit> continuation) {
        switch (mode) {
            case 0: {
                HomeUiState homeUiState = (HomeUiState) value;
                this.host.renderPhoneHome(view, homeUiState);
                return Unit.INSTANCE;
            }
            default: {
                List favorites = (List) value;
                HomePhoneFragment host = this.host;
                host.setFavorites(favorites);
                HomeUiState homeUiState = host.getViewModel().getValue().getUiState().getValue();
                host.renderPhoneHome(view, homeUiState);
                return Unit.INSTANCE;
            }
        }
    }
}
