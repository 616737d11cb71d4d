/*
 * Answers the VOD browse fragment's callbacks, picked by kind. Row-index and overlay lookups
 * return a value. Category selection, load-state updates, detail navigation and the long-click
 * menu act on the fragment and return Unit. Favorite, watched and progress reads go through the
 * fragment's overlays, which the menu also hands to PlaybackDialogClick to apply the chosen item.
 */
package app.movie.detail

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.phone.detail.PhoneDetailFactory
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import vodlist.VodListState

/**
 * Callbacks for [VodBrowseFragment], switched on [kind]: row index by stream id, category select,
 * load-state apply and refresh, movie detail navigation, favorite / watched / progress reads and the
 * poster long-click menu.
 */
internal class MovieDetailLookup(
    private val owner: VodBrowseFragment,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                // A null key returns null rather than an index, and so does a key that is not in
                // the map.
                val k = value as String?
                return if (k != null) owner.indexByStreamId[k] else null
            }
            1 -> {
                val cat = value as XtreamCategory
                // A category without an id is selected as the empty string; the !! below relies on
                // this field having just been given a non-null value.
                owner.selectedCategoryId = cat.category_id ?: ""
                owner.viewModel.onEvent(SelectCategory(owner.selectedCategoryId!!))
            }
            2 -> {
                val load = value as VodListState
                owner.lastLoadState = load
                owner.updateListState()
            }
            3 -> {
                val vod = value as XtreamVodInfo
                // Its card takes focus again when the list is back (restoreFocusIfPending).
                owner.pendingFocusStreamId = vod.stream_id
                PhoneDetailFactory
                    .newInstance(
                        owner.requireContext(),
                        Bundle().apply {
                            putString("stream_id", vod.stream_id?.toString())
                            putString("title", vod.name)
                            // The backdrop falls back to the stream icon when the VOD has no
                            // cover.
                            putString("backdrop_url", vod.cover ?: vod.stream_icon)
                            putString("poster_url", vod.stream_icon)
                            putString("plot", vod.plot)
                            // The year is the first four characters of the release date, e.g.
                            // "2014-05-02" gives "2014".
                            putString("year", vod.releaseDate?.take(4))
                            putString("genre", vod.genre)
                            putString("rating", vod.rating)
                            // A missing container extension defaults to "mp4".
                            putString("container_ext", vod.container_extension ?: "mp4")
                            putString("direct_source", vod.direct_source)
                            putString("trailer", vod.youtube_trailer)
                        },
                    ).let {
                        // The detail fragment replaces the content container and goes on the back
                        // stack, so back returns to this list.
                        owner.parentFragmentManager.beginTransaction()
                            .replace(R.id.content_container, it)
                            .addToBackStack(null)
                            .commit()
                    }
            }
            4 -> {
                val streamId = value as String
                return owner.overlays.favoritesCache.isFavorite(streamId)
            }
            5 -> {
                val streamId = value as String
                // A movie's watch key is its stream id (PlaybackUrlBuilder.buildIdentityKey). The
                // long-click menu builds the same key.
                return owner.overlays.watchedKeys.contains(streamId)
            }
            6 -> {
                val streamId = value as String
                // Returns null for a stream with no saved progress.
                return owner.overlays.progressMap[streamId]
            }
            else -> {
                val vod = value as XtreamVodInfo
                val overlays = owner.overlays
                val fragment = owner
                // A VOD without a stream id gets no menu.
                val streamId = vod.stream_id?.toString() ?: return Unit
                val watchKey = streamId
                val favorite = overlays.favoritesCache.isFavorite(streamId)
                val watched = overlays.watchedKeys.contains(watchKey)
                // Both labels are computed once, when the menu opens, and the same flags go to
                // PlaybackDialogClick, so the chosen item acts on the state as it was at that
                // moment.
                val favoriteLabel = if (favorite) "Remove from Favorites" else "Add to Favorites"
                val watchedLabel = if (watched) R.string.c_mark_as_unwatched else R.string.c_mark_as_watched
                val items = arrayOf<CharSequence>(favoriteLabel, fragment.getString(watchedLabel))
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(vod.name)
                    .setItems(items, PlaybackDialogClick(overlays, vod, streamId, favorite, watchKey, watched))
                    .show()
            }
        }
        // Action kinds end here with Unit; only kinds 0, 4, 5 and 6 return a looked-up value.
        return Unit
    }
}
