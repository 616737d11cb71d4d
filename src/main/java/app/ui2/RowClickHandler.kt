/*
 * Acts as a one-argument callback whose behaviour is chosen by kind. Kind 0 casts the argument to
 * a content item and passes it to owner.key's onItemClick. Any other kind casts it to a row and
 * opens DebridSeeAllActivity with the row's id and its title from CardPalette. Each cast throws if
 * the argument has another type.
 */
package app.ui2

import android.content.Context
import android.content.Intent
import app.content.DebridContentItem
import app.content.DebridRow
import app.search.MediaSearchController
import com.renvalor.debridxtreamiptv.ui.debrid.seeall.DebridSeeAllActivity

class RowClickHandler(
    private val owner: HomeRowsController,
    private val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                owner.key.onItemClick(p1 as DebridContentItem)
            }
            else -> {
                val row = p1 as DebridRow
                val fragment: LiveFragment = owner.key.`owner` as LiveFragment
                // Leaves without navigating when the fragment has no context, as happens when it
                // is not attached.
                val ctx: Context = fragment.context ?: return
                val intent = Intent(ctx, DebridSeeAllActivity::class.java)
                intent.putExtra("EXTRA_ROW_ID", row.id)
                intent.putExtra("EXTRA_ROW_TITLE", CardPalette.rowTitle(ctx, row))
                fragment.startActivity(intent)
            }
        }
    }
}
