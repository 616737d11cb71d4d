package app.settings

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.debridxtream.tv.R
import kotlinx.coroutines.launch
import repository.XtreamRepository

/**
 * The settings screen's actions (the refresh of the IPTV data and its state): [host] is the
 * SettingsFragment, [viewModel] its MainViewModel, [repo] the XtreamRepository.
 */
class SettingsPresenter {
    /**
     * Fixed at construction. Every cast elsewhere assumes the fields were filled by the
     * constructor for this variant.
     */
    @JvmField val variant: Int
    @JvmField var host: Any? = null
    @JvmField var viewModel: Any? = null
    @JvmField var repo: Any? = null
    @JvmField var sink: Any? = null
    @JvmField var extra: Any? = null
    @JvmField var state: Int = 0
    @JvmField var job: Any? = null

    /** The refresh's progress: its stage and percent while it runs (StateCollector's settings role sets them). */
    @JvmField var auxiliary: Any? = null
    @JvmField var statusText: String? = null
    @JvmField var progressPercent: Int = 0

    constructor(fragment: SettingsFragment, viewModel: MainViewModel, repository: XtreamRepository) {
        variant = 0
        host = fragment
        this.viewModel = viewModel
        repo = repository
    }

    fun startRefresh() {
        val fragment = host as SettingsFragment
        Toast.makeText(
            fragment.requireContext(),
            fragment.requireContext().getString(R.string.c_refreshing_iptv_data),
            Toast.LENGTH_SHORT
        ).show()
        // The job is kept on the presenter. The refresh is bound to the view lifecycle, so it is
        // cancelled when the view is destroyed.
        job = fragment.viewLifecycleOwner.lifecycleScope.launch(block = RefreshSuspendLambda(this, 0))
    }
}
