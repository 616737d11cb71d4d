/*
 * Runs the settings action chosen by kind: start a refresh, cancel the pending job and reset
 * state, launch a background task, clear the cache directory, or confirm that home preferences
 * were saved.
 */
package app.settings

import android.util.Log
import android.widget.Toast
import com.debridxtream.tv.R
import app.flow.SuspendLambdaTask
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class SettingsActionTask(val owner: SettingsPresenter, val kind: Int) : () -> Unit {
  override fun invoke() {
    when (kind) {
      0 -> {
        owner.startRefresh()
      }
      1 -> {
        // The stored job is cancelled before both references are cleared, so no running job is
        // left without a handle.
        val currentJob = owner.auxiliary as Job?
        currentJob?.cancel()
        owner.auxiliary = null
        owner.job = null
        owner.state = 0
        val vm = owner.viewModel as MainViewModel
        vm.bumpRevision()
      }
      2 -> {
        with(owner.host as SettingsFragment) {
          val appCtx = requireContext().applicationContext
          val activity = requireActivity()
          // Runs in the view lifecycle scope, so it is cancelled when the fragment's view is
          // destroyed.
          viewLifecycleOwner.lifecycleScope.launch(
            block = SuspendLambdaTask(appCtx, owner, activity, null, 8),
          )
        }
      }
      3 -> {
        try {
          with(owner.host as SettingsFragment) {
            // If deletion or the toast throws, the catch logs the error and shows the failure
            // message instead.
            requireContext().cacheDir.deleteRecursively()
          }
          with(owner.host as SettingsFragment) {
            Toast.makeText(requireContext(), requireContext().getString(R.string.c_cache_cleared), Toast.LENGTH_SHORT).show()
          }
        } catch (e: Exception) {
          Log.e("SettingsFragment", "Clear cache failed", e)
          with(owner.host as SettingsFragment) {
            Toast.makeText(requireContext(), requireContext().getString(R.string.c_failed_to_clear_cache), Toast.LENGTH_SHORT).show()
          }
        }
      }
      else -> {
        with(owner.host as SettingsFragment) {
          // The toast is shown only while the fragment is added, because requireContext throws
          // when it is not.
          if (isAdded) {
            with(owner.host as SettingsFragment) {
              Toast.makeText(requireContext(), requireContext().getString(R.string.c_home_preferences_saved), Toast.LENGTH_SHORT).show()
            }
          }
        }
      }
    }
  }
}
