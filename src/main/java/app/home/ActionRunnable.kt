package app.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The home cards' role of the multi-role app.dispatch4.ActionRunnable (opcode 22, moved here): a
 * card still focused when it runs fades its info bubble ([argument]) in.
 */
class ActionRunnable(private val opcode: Int, private val target: Any?, private val argument: Any?) : Runnable {
    override fun run() {
        when (opcode) {
            22 -> {
                val action = target as RecyclerView.ViewHolder
                val card = argument as View
                if (!action.itemView.hasFocus()) return
                card.visibility = View.VISIBLE
                card.alpha = 0f
                card.translationY = 8f
                card.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(180)
                    .start()
            }
        }
    }
}
