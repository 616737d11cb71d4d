/*
 * Focuses an item in the RecyclerView held by an ApiSource. Any kind other than 0 calls m0 with
 * the position and then posts a kind 0 task, so focusing waits for a later pass of the message
 * loop.
 */
package app.live

import androidx.recyclerview.widget.RecyclerView
import app.home.ApiSource
import focus.FocusOwner

internal class GridFocusTask(
    private val holder: ApiSource,
    private val position: Int,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // The SourceResults callback gets TRUE whether or not a view was found at the
                // position or took focus.
                try {
                    (holder.first as RecyclerView).J(position)?.a?.requestFocus()
                    (holder.second as SourceResults).invoke(java.lang.Boolean.TRUE)
                } finally {
                    // Release the live grid's pending focus claim.
                    if (FocusOwner.current == "LIVE_GRID") FocusOwner.current = null
                }
            }
            else -> {
                val recycler = holder.first as RecyclerView
                recycler.m0(position)
                recycler.post(
                    GridFocusTask(holder = holder, position = position, kind = 0),
                )
            }
        }
    }
}
