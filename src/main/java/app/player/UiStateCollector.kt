/*
 * Routes values from flows of a PlayerViewModel2 into the fragment's overlay, with kind choosing
 * the target: favourites, channel-list categories, channel-list values, or the info panel's
 * values. Every branch returns early while the overlay is null, so those emissions are dropped
 * rather than kept for later.
 */
package app.player

import kotlinx.coroutines.flow.FlowCollector

internal class UiStateCollector(
    @JvmField val owner: PlayerViewModel2,
    @JvmField val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val overlay = owner.fragment.overlay ?: return
                overlay.applyFavorites(owner.args.session, value as Set<String?>)
            }
            1 -> {
                val overlay = owner.fragment.overlay ?: return
                val sessionViewModel = overlay.channelList
                val cats = value as List<CatalogItem?>
                sessionViewModel.categories = cats
                // The category bar is resubmitted only in BOTH mode, but the categories are stored
                // either way.
                if (sessionViewModel.mode == EpisodeProgressResult.BOTH) {
                    sessionViewModel.categoryBar.submit(cats, sessionViewModel.selectedCategory, sessionViewModel.selectedIndex())
                }
            }
            2 -> {
                val overlay = owner.fragment.overlay ?: return
                val sessionViewModel = overlay.channelList
                sessionViewModel.valueMap = value as Map<String?, Long?>
                sessionViewModel.refresh()
                if (sessionViewModel.mode != EpisodeProgressResult.NONE) {
                    android.support.v4.media.session.b_2.a0(sessionViewModel.listView, GuideRowAction(sessionViewModel, 0))
                }
                val listSize = sessionViewModel.channels.size
                val index = sessionViewModel.currentIndex
                // The current channel is shown again only for an in-range index; an index of -1 or
                // an empty list skips it.
                if (index in 0 until listSize) {
                    sessionViewModel.showChannel(sessionViewModel.channels[index])
                }
            }
            else -> {
                val overlay = owner.fragment.overlay ?: return
                val controller = overlay.infoPanel
                controller.valueMap = value as Map<String?, Long?>
                // A hidden info panel keeps the new map without re-rendering.
                if (controller.isShowing) {
                    controller.render(false)
                }
            }
        }
    }
}
