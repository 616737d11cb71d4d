package app.search

import android.widget.TextView
import androidx.fragment.app.Fragment
import app.content.DebridContentItem
import app.content.toVodItem
import com.renvalor.debridxtreamiptv.ui.debrid.seeall.DebridSeeAllActivity

/**
 * The debrid home's title opener and search field: a row card, a library tile, a top-10 entry or a
 * search result opens its title's detail as the see-all grid does; [searchEdit] is the search text
 * field where the screen has one.
 */
class MediaSearchController(val owner: Fragment) {
    var searchEdit: TextView? = null

    fun setSearchText(text: String) {
        searchEdit?.text = text
    }

    fun onItemClick(item: DebridContentItem) {
        val context = owner.context ?: return
        owner.startActivity(DebridSeeAllActivity.detailIntent(context, item.toVodItem(), null))
    }
}
