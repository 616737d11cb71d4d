/*
 * Runs the settings screen's coroutine bodies, with the case picked by the variant number. Variant
 * 0 refreshes the IPTV data, variant 1 syncs the EPG, and any other value collects the
 * repository's sync progress into a SettingsFlowCollector. The presenter's host, viewModel and
 * repo fields are cast to their concrete types each time they are used. Variant 0 starts a second
 * instance with variant 2 to report progress while the refresh runs, and cancels it when the
 * refresh ends.
 */
package app.settings

import app.dispatch.SettingsFlowCollector
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.debridxtream.tv.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import repository.XtreamRepository
import app.result.ApiResult
import app.result.ResultSuccess

/**
 * Settings coroutine bodies selected by [variant]: 0 refreshes the IPTV data,
 * 1 syncs the EPG, any other value keeps collecting the repository's sync status.
 */
class RefreshSuspendLambda(
    private val presenter: SettingsPresenter,
    private val variant: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (variant) {
            0 -> {
                val viewModel = presenter.viewModel as MainViewModel
                val fragment = presenter.host as SettingsFragment
                // Variant 2 falls through to the else branch, so this job collects sync progress
                // alongside the refresh. It is launched in the view lifecycle scope, so it also
                // stops if the view is destroyed first.
                val statusJob = fragment.viewLifecycleOwner.lifecycleScope.launch(block = RefreshSuspendLambda(presenter, 2))
                try {
                    val repository = presenter.repo as XtreamRepository
                    val result: ApiResult = repository.refreshAll()
                    // Any result that is not a ResultSuccess counts as a failure and shows the
                    // long retry toast.
                    if (result is ResultSuccess) {
                        Toast.makeText(
                            fragment.requireContext(),
                            fragment.requireContext().getString(R.string.c_iptv_data_refreshed_successfully),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            fragment.requireContext(),
                            fragment.requireContext().getString(R.string.c_refresh_failed_please_try_again),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: CancellationException) {
                    // CancellationException is an Exception, so without this rethrow the general
                    // catch below would swallow cancellation and show an error toast.
                    throw e
                } catch (e: Exception) {
                    Log.e("SettingsFragment", "IPTV refresh failed", e)
                    val context = fragment.requireContext()
                    val textContext = fragment.requireContext()
                    // A null exception message is passed as an empty string, so the format
                    // argument is never null.
                    val message = e.message
                    Toast.makeText(
                        context,
                        textContext.getString(R.string.f_error_detail, message ?: ""),
                        Toast.LENGTH_LONG
                    ).show()
                } finally {
                    // The finally block runs after success, failure or cancellation. So the
                    // presenter's state goes back to 0 and the view model is told the refresh
                    // finished every time. Cancelling statusJob stops the progress collector,
                    // which would otherwise keep running until the view is destroyed.
                    presenter.extra = null
                    presenter.state = 0
                    viewModel.onRefreshFinished()
                    statusJob.cancel()
                }
            }

            1 -> {
                try {
                    val repository = presenter.repo as XtreamRepository
                    // Unlike variant 0, the EPG sync starts no progress collector and resets no
                    // presenter state.
                    val result = repository.epgRepository.syncEpg()
                    if (result is ResultSuccess) {
                        // The success value is turned into a string and inserted into the
                        // f_epg_synced message.
                        Toast.makeText(
                            (presenter.host as SettingsFragment).requireContext(),
                            (presenter.host as SettingsFragment).requireContext()
                                .getString(R.string.f_epg_synced, result.value.toString()),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            (presenter.host as SettingsFragment).requireContext(),
                            (presenter.host as SettingsFragment).requireContext()
                                .getString(R.string.c_epg_sync_failed_please_try),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: CancellationException) {
                    // This rethrow keeps cancellation from being reported as a failed EPG sync.
                    throw e
                } catch (e: Exception) {
                    Log.e("SettingsFragment", "EPG sync failed", e)
                    val context = (presenter.host as SettingsFragment).requireContext()
                    val textContext = (presenter.host as SettingsFragment).requireContext()
                    val message = e.message
                    Toast.makeText(
                        context,
                        textContext.getString(R.string.f_error_detail, message ?: ""),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            else -> {
                (presenter.repo as XtreamRepository).getSyncCoordinator().syncProgress
                    .collect(SettingsFlowCollector(presenter))
            }
        }
    }
}
