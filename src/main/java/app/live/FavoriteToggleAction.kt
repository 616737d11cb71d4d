/*
 * Toggles a stream's favorite state through the controller and shows a short toast with the new
 * state or the error message.
 */
package app.live

import android.widget.Toast
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import io.body.ConcatState

class FavoriteToggleAction(private val variant: Int, private val controller: ConcatState, private val stream: XtreamStream) {
    suspend fun run() {
        // Variant 0 also updates favoriteIds and the list row; other variants only toggle and
        // tell.
        if (variant == 0) {
            try {
                // toggleFavorite returns the new state, so true means the stream is now a favorite
                // and decides both the set update and the toast text.
                val isNowFavorite = controller.toggleFavorite(stream)
                // A stream with a null id skips the local set and the row refresh but still gets
                // the toast.
                stream.stream_id?.let { id ->
                    if (isNowFavorite) controller.favoriteIds.add(id) else controller.favoriteIds.remove(id)
                    val list = controller.castMember.snapshot().items
                    // Searches the adapter's current snapshot by stream id; a stream not in the
                    // list gives -1 and no row is rebound.
                    val idx = list.indexOfFirst { it.stream_id == id }
                    if (idx >= 0) controller.castMember.notifyItemChanged(idx)
                }
                val h = controller.holder
                Toast.makeText(
                    h.requireContext(),
                    h.getString(if (isNowFavorite) R.string.favorite_added else R.string.favorite_removed),
                    Toast.LENGTH_SHORT,
                ).show()
            } catch (e: Exception) {
                // This branch prints the raw message, so a null message appears as "null"; the
                // other branch passes an empty string instead.
                Toast.makeText(controller.holder.requireContext(), "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        } else {
            try {
                val newStatus = controller.toggleFavorite(stream)
                Toast.makeText(
                    controller.holder.requireContext(),
                    controller.holder.getString(if (newStatus) R.string.favorite_added else R.string.favorite_removed),
                    Toast.LENGTH_SHORT,
                ).show()
            } catch (e: Exception) {
                Toast.makeText(controller.holder.requireContext(), controller.holder.getString(R.string.f_error_detail, e.message ?: ""), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
