/*
 * Renders each settings value from the main view model only while the fragment's view is started,
 * and collection starts over each time the view is started again.
 */
package app.settings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest

internal suspend fun SettingsFragment.observeSettings(): Nothing {
  this.mainViewModel().settings.collectLatest { render(it) }
  throw IllegalStateException("SharedFlow never completes, this call should never return.")
}

internal suspend fun SettingsFragment.observeOnLifecycle() {
  this.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { observeSettings() }
}
