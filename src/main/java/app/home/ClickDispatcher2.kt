/*
 * Handles clicks with a single View.OnClickListener whose kind decides how target and payload are
 * read. Each branch casts both to the types its kind expects. It then calls a listener function
 * with a key or object taken from payload, or drives a manager, controller or adapter. Kinds 7 to
 * 14 and 18 have their own branches, and every other kind falls to the option-row branch.
 */
package app.home

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.guide.EpgChipController
import app.guide.GuideCallbacks
import app.guide.GuideCategory
import app.guide.GuideChannel
import app.guide2.CategoryFilterWatcher
import app.guide2.LiveTvFragment
import app.guide2.MenuItem2
import app.live.LiveListItem
import app.live.LiveUiState
import app.live.PlayerOverlay
import app.series3.EpisodeViewHolder
import app.series3.EpisodesAdapter
import app.series3.GroupViewHolder
import app.series3.OptionRow
import app.settings.ContentAdapter
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.ui.licensing.ActivationActivity

/**
 * The roles of [ClickDispatcher] that serve other areas' screens (activation, live, guide, series
 * episodes), split out with their kinds unchanged; the home's roles 0-6 stay in ClickDispatcher.
 * Out of the build until the classes these roles name are written.
 */
internal class ClickDispatcher2(
    private val kind: Int,
    private val target: Any,
    private val payload: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            // Kind 7 shows the checking text and removes and nulls both manager listeners before
            // calling checkStatus. The new check therefore starts with no listener left over from
            // the earlier one.
            7 -> {
                val statusView = target as TextView
                val activity = payload as ActivationActivity
                statusView.text = statusView.context.getString(R.string.c_checking)
                // Drop the current listeners before checking again
                val manager = activity.manager
                manager.primaryListener?.remove()
                manager.primaryListener = null
                manager.secondaryListener?.remove()
                manager.secondaryListener = null
                activity.manager.checkStatus()
                return
            }
            8 -> {
                // Kind 8 hands the whole programme to the listener.
                @Suppress("UNCHECKED_CAST") val programListener = target as Function1<in EpgEntity, Unit>
                programListener(payload as EpgEntity)
                return
            }
            9 -> {
                @Suppress("UNCHECKED_CAST") val episodeListener = target as Function1<Any?, Unit>
                // Kind 9 passes only the item's key, not the item itself.
                episodeListener((payload as LiveListItem).key)
                return
            }
            10 -> {
                @Suppress("UNCHECKED_CAST") val categoryListener = target as Function1<Any?, Unit>
                // Kind 10 passes the category's category_id rather than the XtreamCategory.
                categoryListener((payload as XtreamCategory).category_id)
                return
            }
            11 -> {
                // Kind 11 calls the chip controller's callback with the category's id.
                @Suppress("UNCHECKED_CAST") val chipController = target as EpgChipController
                val category = payload as GuideCategory
                (chipController.callback as GuideCallbacks)(category.id)
                return
            }
            12 -> {
                val adapter = target as ContentAdapter
                val category = payload as GuideCategory
                // Kind 12 reads its listener from the adapter's items, while kind 13 reads its
                // listener from the same adapter type's extra, so one adapter can carry both.
                @Suppress("UNCHECKED_CAST") val channelListener = adapter.items as Function1<in GuideCategory, Unit>
                channelListener(category)
                return
            }
            13 -> {
                val adapter = target as ContentAdapter
                val channel = payload as GuideChannel
                @Suppress("UNCHECKED_CAST") val categoryListener = adapter.extra as Function1<in GuideChannel, Unit>
                categoryListener(channel)
                return
            }
            14 -> {
                @Suppress("UNCHECKED_CAST") val liveTvListener = target as Function1<Any?, Unit>
                // Kind 14 passes the menu item's section.
                liveTvListener((payload as MenuItem2).section)
                return
            }
            18 -> {
                @Suppress("UNCHECKED_CAST") val adapter = target as EpisodesAdapter
                // The episode is looked up by the holder's b(). When no episode matches, the click
                // does nothing.
                val episode = adapter.findEpisode((payload as EpisodeViewHolder).b()) ?: return
                adapter.viewScope(episode)
                return
            }
            else -> {
                // The fallback treats extra as the row list and indexes it with the holder's b().
                // Through getOrNull and as?, an index out of range, such as 5 with three rows, or
                // a row that is not an OptionRow makes the click do nothing.
                val adapter = target as ContentAdapter
                val holder = payload as GroupViewHolder
                val category = adapter.extra as List<*>
                val item = category.getOrNull(holder.b()) as? OptionRow
                if (item != null) {
                    @Suppress("UNCHECKED_CAST") val optionListener = adapter.items as Function1<Any?, Unit>
                    optionListener(item.option)
                }
                return
            }
        }
    }
}
