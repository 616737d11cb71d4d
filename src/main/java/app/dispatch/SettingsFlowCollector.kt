package app.dispatch

import app.settings.MainViewModel
import app.settings.SettingsPresenter
import com.renvalor.debridxtreamiptv.data.model.SyncProgress
import kotlinx.coroutines.flow.FlowCollector
import java.util.Locale

/** The settings screen's view of a running refresh (split out of StateCollector, where it was role 3). */
class SettingsFlowCollector(private val owner: SettingsPresenter) : FlowCollector<SyncProgress> {
    override suspend fun emit(value: SyncProgress) {
                val progress = value
                val presenter = owner
                // Every state updates the status, so a finished sync shows the state it ended in
                // ("COMPLETE · 100%").
                run {
                    // Stage "episodes" at 42 shows "EPISODES · 42%". Locale.ROOT keeps the
                    // uppercasing the same on every device.
                    presenter.statusText = "${progress.stage.uppercase(Locale.ROOT)} · ${progress.percent}%"
                    presenter.progressPercent = progress.percent
                    (presenter.viewModel as MainViewModel).bumpRevision()
                }
    }
}
