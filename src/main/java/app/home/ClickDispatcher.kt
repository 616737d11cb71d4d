/*
 * Routes a view click to one of seven actions chosen by kind. Kinds 0, 4 and 6 call the target as
 * a one-argument callback with the payload. Kinds 1 to 3 send the payload to the
 * HomePhoneFragment's router, and kind 5 asks a SidebarAdapter to act on the holder's current
 * position. The rail builders create it with kind 1, 2 or 3 and the home fragment as target. A
 * kind outside 0 to 6 matches no branch, so the click does nothing.
 */
package app.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem
import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem
import com.renvalor.debridxtreamiptv.data.model.SourceType

/**
 * One click listener shared by many screens. The kind picks the branch, and target and payload
 * must be the exact types that branch casts to, or the click throws ClassCastException. Kinds 7
 * and up (other areas' screens) are ClickDispatcher2's.
 */
internal class ClickDispatcher(
    private val kind: Int,
    private val target: Any,
    private val payload: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST") val func = target as Function1<in ContinueWatchingItem, Unit>
                func(payload as ContinueWatchingItem)
                return
            }
            1 -> {
                val fragment = target as HomePhoneFragment
                val channel = payload as RecentLiveChannelItem
                fragment.router.playChannel(channel)
                return
            }
            2 -> {
                val fragment = target as HomePhoneFragment
                val item = payload as ContinueWatchingItem
                fragment.router.resume(item)
                return
            }
            3 -> {
                val fragment = target as HomePhoneFragment
                val favorite = payload as FavoriteEntity
                // Only the exact lowercase strings "series" and "live" select those types; every
                // other value opens as a movie.
                val contentType = when (favorite.type) {
                    "series" -> ContentType.SERIES
                    "live" -> ContentType.LIVE_TV
                    else -> ContentType.MOVIE
                }
                // Only the source "debrid" maps to TMDB; any other source is treated as IPTV.
                val sourceType = if (favorite.source == "debrid") SourceType.TMDB else SourceType.IPTV
                // A favorite has one image, so iconUrl fills both the poster and the backdrop of
                // the detail item.
                fragment.router.openDetail(FeaturedItem(
                    id = favorite.streamId,
                    type = contentType,
                    title = favorite.name,
                    posterUrl = favorite.iconUrl,
                    backdropUrl = favorite.iconUrl,
                    sourceType = sourceType
                ))
                return
            }
            4 -> {
                @Suppress("UNCHECKED_CAST") val clickListener = target as Function1<in RecentLiveChannelItem, Unit>
                clickListener(payload as RecentLiveChannelItem)
                return
            }
            5 -> {
                val holder = target as RecyclerView.ViewHolder
                val adapter = payload as SidebarAdapter
                // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) when the holder is no
                // longer bound, for example while it is being removed. In that case the loader is
                // skipped instead of getting a stale index.
                val pos = holder.bindingAdapterPosition
                if (pos != -1) adapter.imageLoader.invoke(pos)
                return
            }
            6 -> {
                @Suppress("UNCHECKED_CAST") val selectListener = target as Function1<in FeaturedItem, Unit>
                selectListener(payload as FeaturedItem)
                return
            }
        }
    }
}
