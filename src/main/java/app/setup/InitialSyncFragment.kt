package app.setup

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.di.ApplicationComponent
import app.settings2.CredentialsPrefs
import app.ui.BaseActivity
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.model.SyncState
import com.renvalor.debridxtreamiptv.data.model.SyncType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import repository.XtreamRepository
import app.result.Error
import app.result.ResultSuccess

/**
 * Shows progress of the initial sync and leaves for the home screen once it has succeeded, or
 * offers Retry when it fails.
 */
@AndroidEntryPoint
class InitialSyncFragment : Fragment() {

    @Inject
    lateinit var repository: XtreamRepository

    private lateinit var progressBar: ProgressBar
    private lateinit var syncStatus: TextView
    private lateinit var syncPercent: TextView
    private lateinit var liveCount:   TextView
    private lateinit var moviesCount: TextView
    private lateinit var seriesCount: TextView
    private lateinit var syncError: TextView
    private lateinit var retryButton: View
    private var subtitleText: TextView? = null

    /**
     * Several paths can reach navigateToMain (the progress collector, the immediate state check,
     * and both success branches in showRetry). This flag makes sure only one fragment replace is
     * committed.
     */
    private var navigatedToMain = false

    // Nothing generates the injection here: the repository comes from the application component.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val component = (context.applicationContext as MainApplication).generatedComponent() as ApplicationComponent
        repository = component.xtreamRepositoryProvider.get() as XtreamRepository
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_initial_sync, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        subtitleText = view.findViewById(R.id.tv_sync_subtitle)
        progressBar  = view.findViewById(R.id.sync_progress)
        syncStatus   = view.findViewById(R.id.tv_sync_status)
        syncPercent  = view.findViewById(R.id.tv_sync_percent)
        liveCount    = view.findViewById(R.id.tv_count_live)
        moviesCount  = view.findViewById(R.id.tv_count_movies)
        seriesCount  = view.findViewById(R.id.tv_count_series)
        syncError    = view.findViewById(R.id.tv_sync_error)
        retryButton  = view.findViewById(R.id.btn_sync_retry)
        retryButton.setOnClickListener {
            // Sets the failed text first, then showRetry hides the error and Retry and starts a
            // new attempt.
            showSyncError(null)
            showRetry()
        }

        // Observe sync progress from the sync coordinator.
        viewLifecycleOwner.lifecycleScope.launch {
            var wasRunning = false
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                repository.getSyncCoordinator().syncProgress.collect { progress ->
                    if (progress.type == SyncType.INITIAL) {
                        progressBar.progress = progress.percent
                        syncPercent.text = "${progress.percent}%"
                        syncStatus.text = progress.stage
                        liveCount.text = progress.liveCount.toString()
                        moviesCount.text = progress.vodCount.toString()
                        seriesCount.text = progress.seriesCount.toString()
                    }
                    if (progress.type == SyncType.INITIAL && progress.state == SyncState.SUCCESS) {
                        navigateToMain()
                    } else if (wasRunning && progress.state != SyncState.RUNNING &&
                        retryButton.visibility != View.VISIBLE) {
                        showSyncError(null)
                    }
                    wasRunning = progress.type == SyncType.INITIAL && progress.state == SyncState.RUNNING
                }
            }
        }

        // Act on the current state right away: stay while the initial sync runs,
        // leave once it has succeeded, otherwise start it.
        val current = repository.getSyncCoordinator().syncProgress.value
        // The collector only reacts to later emissions. This check covers a sync that is already
        // running or already finished when the view is created.
        when {
            current.type == SyncType.INITIAL && current.state == SyncState.RUNNING -> { /* in progress — stay */ }
            current.type == SyncType.INITIAL && current.state == SyncState.SUCCESS -> navigateToMain()
            else -> showRetry()
        }

    }

    private fun navigateToMain() {
        if (navigatedToMain) return
        navigatedToMain = true
        // The shell opens its home screen (HomeFragment on TV, HomePhoneFragment on phones).
        (requireActivity() as BaseActivity).navigateToTab("home")
    }

    /**
     * Shows the failed state with [detail], or a default message when it is null,
     * and brings back the Retry button.
     */
    public fun showSyncError(detail: String?) {
        // The status line always switches to the failed text. Only the detail line changes with
        // the argument.
        syncStatus.text = syncStatus.context.getString(R.string.c_sync_failed)
        val msg = detail
            ?: getString(R.string.c_sync_failed_check_connection)
        syncError.text = msg
        syncError.visibility = View.VISIBLE
        retryButton.visibility = View.VISIBLE
        retryButton.isEnabled = true
    }

    private fun showRetry() {
        syncError.visibility   = View.GONE
        retryButton.visibility = View.GONE
        retryButton.isEnabled  = false

        // Runs in the view lifecycle scope, so the work is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // If the server changed since the last successful sync, show its label;
            // when the repository already has content, skip the sync and go home.
            val syncPrefs = CredentialsPrefs(requireContext().applicationContext)
            val p = syncPrefs.prefs
            val storedFp = p.getString("synced_server_fingerprint", "") ?: ""
            if (storedFp != syncPrefs.fingerprint()) {
                // getString and the subtitle update only run while a view exists.
                if (view != null) {
                    // Server changed: show its label (or the URL's host) in the subtitle.
                    val label = p.getString("server_label", "")?.takeIf { it.isNotBlank() }
                        ?: syncPrefs.getUrl().orEmpty().let { runCatching { Uri.parse(it).host }.getOrNull() }.orEmpty()
                    if (label.isNotBlank()) subtitleText?.text = getString(R.string.sync_switched_to_server, label)
                }
                // After a server switch, cached content ends the flow here: the server is recorded
                // as synced and no sync runs.
                if (repository.hasCachedContent()) {
                    syncPrefs.prefs.edit().putString("synced_server_fingerprint", syncPrefs.fingerprint()).apply()
                    navigateToMain()
                    return@launch
                }
            }
            // force = true runs the initial sync even when the coordinator would otherwise skip
            // it.
            val result = repository.getSyncCoordinator().sync(SyncType.INITIAL, force = true)
            if (result is ResultSuccess<*>) {
                // Records the server this content came from, read above on the next start.
                syncPrefs.prefs.edit().putString("synced_server_fingerprint", syncPrefs.fingerprint()).apply()
                navigateToMain()
            } else {
                // A failure that is not an Error gives a null detail, so the default
                // check-connection message is shown.
                val detail = (result as? Error)?.exception?.message
                showSyncError(detail)
            }
        }
    }

}
