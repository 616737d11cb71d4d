package app.series

import android.view.View

/**
 * The series detail's click roles of app.dispatch.ClickDispatcher, moved: kind 1 an episode row (its
 * holder and adapter), which hands the row's current episode to the adapter's click callback.
 */
class ClickDispatcher(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> (target as EpisodeViewHolder).let { holder ->
                val helper = payload as EpisodeAdapter
                // A position of -1 is skipped, so a click on a holder with no position does
                // nothing.
                holder.bindingAdapterPosition.takeIf { it != -1 }?.let { pos ->
                    val item = helper.getItem(pos)
                    helper.onClick(item)
                }
            }
        }
    }
}
