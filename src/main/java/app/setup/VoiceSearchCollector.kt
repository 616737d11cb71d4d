/*
 * Reacts to values from two flows, chosen by mode. In mode 0 each VoiceSearchState is logged. On
 * success the first result goes to an existing SearchFragment or opens a new one, and errors are
 * logged. Any other mode sends the user to ActivationActivity and closes the main activity when a
 * LockedLicense arrives.
 */
package app.setup

import android.content.Intent
import android.util.Log
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import app.dispatch.SearchFragment
import app.dispatch2.LockedLicense
import app.media.VoiceSearchError
import app.media.VoiceSearchState
import app.media.VoiceSearchSuccess
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.MainActivity
import com.renvalor.debridxtreamiptv.ui.licensing.ActivationActivity
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

class VoiceSearchCollector(private val activity: MainActivity, private val mode: Int) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                // Throws if mode 0 receives a value that is not a VoiceSearchState.
                val state = value as VoiceSearchState
                Log.d("MainActivity", "Voice search state: $state")
                if (state is VoiceSearchSuccess) {
                    Log.d("MainActivity", "Voice search successful: ${state.results}")
                    val bestResult = state.results.firstOrNull()
                    // An empty result list does nothing.
                    if (bestResult != null) {
                        val currentFragments = activity.supportFragmentManager.fragments
                        val searchFragment = currentFragments.find { it is SearchFragment }

                        if (searchFragment != null) {
                            Log.d(
                                "MainActivity",
                                "Passing voice query to SearchFragment: '$bestResult'"
                            )
                            val fragment = searchFragment as SearchFragment
                            // The query is upper-cased unless the fragment keeps its case
                            val query = if (fragment.isLowerCase()) {
                                bestResult
                            } else {
                                // Locale.ROOT keeps the upper-casing the same whatever the device
                                // language.
                                bestResult.uppercase(Locale.ROOT)
                            }
                            fragment.setVoiceQuery(query)
                        } else {
                            Log.d(
                                "MainActivity",
                                "SearchFragment not found, navigating with query: '$bestResult'"
                            )
                            // allowStateLoss lets the commit run after the activity has saved its
                            // state, at the cost of losing the change if that state is restored.
                            // This path passes the result without changing its case.
                            activity.supportFragmentManager.commit(allowStateLoss = true) {
                                replace(
                                    R.id.content_container,
                                    SearchFragment().apply {
                                        arguments = bundleOf("voice_query" to bestResult)
                                    },
                                )
                                // The back stack entry lets Back return to the previous content.
                                addToBackStack(null)
                            }
                        }
                    }
                } else if (state is VoiceSearchError) {
                    Log.e("MainActivity", "Voice search error: ${state.error}")
                }
            }
            else -> {
                if (value is LockedLicense) {
                    // Skips a second launch if another LockedLicense arrives while the activity is
                    // already finishing.
                    if (!activity.isFinishing) {
                        activity.startActivity(Intent(activity, ActivationActivity::class.java))
                        activity.finish()
                    }
                }
            }
        }
    }
}
