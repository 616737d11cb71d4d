package app.ui2

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.search.MediaSearchController
import com.debridxtream.tv.R

/**
 * The debrid home's rows list (role 13 of the multi-role `androidx.lifecycle.b1_2`, moved): the
 * [HomeRowsAdapter] of `R.id.homeRows` in [source], with [delegate] (the hero) as its header; a
 * card's click and a row's see-all go to [key], the screen's [MediaSearchController].
 */
class HomeRowsController {
    val source: View
    val key: MediaSearchController
    val delegate: View
    val target: RecyclerView
    val store: HomeRowsAdapter

    constructor(screen: LiveFragment, root: View, onRowEvent: MediaSearchController, d1: View) {
        source = root
        key = onRowEvent
        delegate = d1
        val ctx = root.context
        val view = root.findViewById<View>(R.id.homeRows)
        val recycler = view as RecyclerView
        target = recycler
        val adapter = HomeRowsAdapter(RowClickHandler(this, 0), RowClickHandler(this, 1), d1)
        store = adapter
        recycler.layoutManager = LinearLayoutManager(ctx, RecyclerView.VERTICAL, false)
        recycler.adapter = adapter
        recycler.itemAnimator = null
        recycler.setHasFixedSize(false)
    }
}
