/*
 * Applies values from the Live TV flows to the fragment's adapter, by kind. Kind 0 submits a page
 * of channels, kind 1 triggers a redraw, and any other kind replaces the favourite set.
 */
package app.guide2

import androidx.paging.PagingData
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import kotlinx.coroutines.flow.FlowCollector

class PhoneStateCollector(
    private val fragment: LiveTvFragment,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val page = value as PagingData<XtreamStream>
                fragment.adapter.submitData(page)
            }
            1 -> {
                val s = value as String
                // Any guide update redraws every row, whatever string it carries.
                fragment.adapter.notifyDataSetChanged()
            }
            else -> {
                val rows = value as List<FavoriteEntity>
                // Only the stream ids are kept, as a set, so duplicate favourites collapse; all
                // rows then redraw to match.
                fragment.selectedIds = rows.map { it.streamId }.toSet()
                fragment.adapter.notifyDataSetChanged()
            }
        }
    }
}
