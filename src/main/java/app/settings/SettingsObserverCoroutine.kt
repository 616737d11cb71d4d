package app.settings

import kotlinx.coroutines.flow.collectLatest

internal suspend fun SettingsFragment.observeSettings(): Nothing {
  this.mainViewModel().settings.collectLatest(
    androidx.lifecycle.q_2(this, null, 3),
  )
  // The settings flow is not expected to complete, so reaching this line is an error.
  throw IllegalStateException("SharedFlow never completes, this call should never return.")
}

internal suspend fun SettingsFragment.observeOnLifecycle() {
  androidx.lifecycle.u0_2.g(
    this.viewLifecycleOwner,
  ) { observeSettings() }
}
