/*
 * Routes one home-screen item to a HomeFragment action, and the constructor's kind fixes which
 * action an instance performs. Kinds 0 and 2 open a featured item, 1 opens a continue-watching
 * entry, 3 launches a TaskCoroutine for one, 4 removes one, 5 opens a recent live channel, and any
 * other kind treats the value as a sidebar item.
 */
package app.home

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.coroutines.CoroutineUtils
import app.settings2.ContinueWatchingCache
import app.tasks.TaskCoroutine
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem
import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem
import com.renvalor.debridxtreamiptv.data.model.SidebarItem
import kotlinx.coroutines.launch

class ActionHandler(
    private val host: HomeFragment,
    private val kind: Int,
) : Function1<Any, Unit> {

    /**
     * Each branch casts v to the type its kind expects, so a value of another type throws
     * ClassCastException.
     */
    override fun invoke(v: Any) {
        when (kind) {
            0 -> { var ref = v
    ref = ref as FeaturedItem
    host.navigator.openFeatured(ref) } 1 -> { var ref = v
    ref = ref as ContinueWatchingItem
    host.navigator.openContinueWatching(ref) } 2 -> { var ref = v
    ref = ref as FeaturedItem
    host.navigator.openFeatured(ref) } 3 -> { var ref = v
    ref = ref as ContinueWatchingItem
    val scope = host.viewLifecycleOwner.lifecycleScope
    // The coroutine runs in the view lifecycle scope, so it is cancelled when the fragment's view
    // is destroyed.
    scope.launch(block = TaskCoroutine(
        host, ref, null, 7)) } 4 -> { var ref = v
    ref = ref as ContinueWatchingItem
    // Remove from continue watching and record when it was removed, then reload
    (host.viewModelLazy.value).historyStore.removeContinueWatching(ref)
    val ref1 = ContinueWatchingCache.removedAt
    val ref2 = CoroutineUtils.itemKey(ref)
    // The removal time is stored under the same CoroutineUtils.itemKey that MixedDiffCallback uses
    // to match continue-watching rows.
    ref1.put(ref2, System.currentTimeMillis())
    (host.viewModelLazy.value).localHistoryJob?.cancel(null)
    (host.viewModelLazy.value).localHistoryJob = null
    (host.viewModelLazy.value).loadLocalHistory()
    // requireContext throws if the fragment is no longer attached when this runs.
    Toast.makeText(host.requireContext(), host.requireContext().getString(R.string.c_removed_from_continue_watching), Toast.LENGTH_SHORT).show() } 5 -> { var ref = v
    ref = ref as RecentLiveChannelItem
    host.navigator.openRecentChannel(ref) } else -> { var ref = v
    ref = ref as SidebarItem
    // This is a plain assignment, unlike SidebarAdapter.setSelectedId, so no row is told to
    // redraw.
    host.sidebarAdapter.selectedIndex = ref.id } }
    }
}
