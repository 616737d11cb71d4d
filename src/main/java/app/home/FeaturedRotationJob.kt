/*
 * Runs one coroutine body chosen by caseIndex. Case 0 feeds the view model's uiState to a
 * HomeStateCollector. Case 2 feeds a Room query flow on the favorites table to a second collector
 * variant. Case 4 cycles the hero banner and never returns.
 */
package app.home

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.room.coroutines.createFlow
import app.db.iptv.FilterOptions
import app.db.iptv.FavoriteStoreImpl
import kotlinx.coroutines.delay

class FeaturedRotationJob(
    private val host: HomePhoneFragment,
    private val view: View,
    private val caseIndex: Int
) {

    // Cases 1, 3 and 5 run cases 0, 2 and 4 within the fragment's view lifecycle.
    suspend fun run() {
        when (caseIndex) {
            0 -> {
                val uiState = host.viewModel.value.uiState
                uiState.collect(HomeStateCollector(host, view, 0))
            }
            1 -> {
                // repeatOnLifecycle cancels the inner run when the view drops below STARTED and
                // starts a fresh one when it returns.
                host.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    FeaturedRotationJob(host, view, 0).run()
                }
            }
            2 -> {
                val favoriteDao = host.favoriteDao
                // The cast throws ClassCastException if favoriteDao is any other implementation.
                val database = (favoriteDao as FavoriteStoreImpl).database
                // Room re-emits whenever the favorites table changes.
                createFlow(
                    database, false, arrayOf("favorites"), FilterOptions("", 14)
                ).collect(HomeStateCollector(host, view, 1))
            }
            3 -> {
                host.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    FeaturedRotationJob(host, view, 2).run()
                }
            }
            4 -> {
                // Advances the hero banner every 7 seconds while more than one item is available.
                while (true) {
                    delay(7000L)
                    if (host.heroItems.size > 1) {
                        // With 3 items and index 2, (2 + 1) % 3 wraps to 0. The size check above
                        // also avoids a modulo by zero.
                        host.heroIndex = (host.heroIndex + 1) % host.heroItems.size
                        host.bindHero(view, host.heroItems[host.heroIndex])
                    }
                }
            }
            else -> {
                // Any caseIndex outside 0 to 4, including negatives, ends up here.
                host.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    FeaturedRotationJob(host, view, 4).run()
                }
            }
        }
    }
}
