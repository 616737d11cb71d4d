/*
 * Routes one callback value to the live surf overlay according to a fixed kind code. Kind 0 closes
 * the overlay and plays the channel at the given index. Kind 1 highlights a channel index, which
 * may be null. Any other kind treats the value as an Xtream category: it records the group on the
 * overlay, locks the preview, marks a scroll as pending, and starts a background channel load for
 * that category.
 */
package app.player

import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CategoryCallback(private val controller: LiveSurfOverlay, private val kind: Int) : Function1<Any?, Unit> {
    public override fun invoke(p1: Any?): Unit {
        when (kind) {
            0 -> {
                val index = p1 as Int
                controller.close(false)
                controller.controller.host.playChannelAt(index)
            }
            1 -> {
                controller.highlightChannel(p1 as Int?)
            }
            else -> {
                val category = p1 as XtreamCategory
                val categoryId = category.category_id
                // A category with a null id is ignored completely, so the overlay keeps its
                // current group.
                if (categoryId != null) {
                    controller.groupKey = categoryId
                    controller.groupName = category.category_name
                    controller.previewLocked = true
                    controller.pendingScroll = true
                    val switchController = controller.controller.host.switchController
                    val activity = switchController.activity
                    val liveTvViewModel = controller.controller.host.viewModel
                    val host = switchController.session
                    // The session's server id is used first; the repository's session host is used
                    // only when that id is null.
                    val serverId = host.serverId ?: activity.xtreamRepository.sessionInfo.host
                    val loader = liveTvViewModel.channelLoader
                    // The group state above is updated even when this load is skipped for a blank
                    // category id or a missing or blank server.
                    if (categoryId.isNotBlank() && serverId != null && serverId.isNotBlank()) {
                        (loader.scope as CoroutineScope).launch(Dispatchers.IO) {
                            loader.loadCategoryChannels(serverId, categoryId)
                        }
                    }
                }
            }
        }
    }
}
