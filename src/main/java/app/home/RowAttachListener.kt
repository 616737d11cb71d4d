package app.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

// Sets the row key listener on each child view attached to the row.
internal class RowAttachListener(
    private val manager: RowFocusManager,
    private val recyclerView: RecyclerView,
    private val category: HomeSection,
) : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewAttachedToWindow(view: View) {
        manager.attachKeyListener(recyclerView, view, category)
    }

    /**
     * Nothing to undo on detach; the next attach sets a fresh key listener on the view.
     */
    override fun onChildViewDetachedFromWindow(view: View) = Unit
}
