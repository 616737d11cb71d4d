/*
 * Flow collector that tells the view model a sync is done. Mode 0 reads SyncProgress values and
 * calls onSyncComplete on SUCCESS, or whenever the repository reports its cache ready. It can
 * therefore fire on more than one emission. Any other mode calls it for every emitted value.
 */
package app.home;

import com.renvalor.debridxtreamiptv.data.model.SyncProgress;
import com.renvalor.debridxtreamiptv.data.model.SyncState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class SyncStateCollector implements FlowCollector<Object> {

    public final int mode;
    public final HomeViewModel viewModel;

    public SyncStateCollector(HomeViewModel viewModel, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation<? super Unit> continuation) {
        switch (mode) {
            case 0:
                SyncProgress progress = (SyncProgress) value;

                // The cache check is made on every emission, so a ready cache completes the sync
                // even while progress is not SUCCESS.
                if (progress.getState() == SyncState.SUCCESS || viewModel.getRepository().isCacheReady()) {
                    viewModel.onSyncComplete();
                }
                return Unit.INSTANCE;
            default:
                viewModel.onSyncComplete();
                return Unit.INSTANCE;
        }
    }
}
