package app.settings

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R

/**
 * The settings screen's role of the multi-role app.series.ActionHandler (kind 1, moved here): a
 * row of the home-rows picker checks or unchecks its category in [target] (the chosen ids) and
 * redraws that row of [extra]'s list.
 */
class ActionHandler(
    val kind: Int,
    val target: Any?,
    val extra: Any?,
) : Function2<Any?, Any?, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg1: Any?, arg2: Any?) {
        when (kind) {
            1 -> {
                val option = arg1 as SettingOption
                val limit = arg2 as Int
                val sub = target as MutableSet<String>
                val parent = extra as View
                val current = option
                val level = limit
                val key = current.key
                if (sub.contains(key)) {
                    sub.remove(key)
                } else {
                    sub.add(key)
                }
                val list = parent.findViewById<RecyclerView>(R.id.settings_pick_list)
                val adapter = list.adapter
                if (adapter != null) {
                    // arg2 is the row position; only that row is rebound. With no adapter the set
                    // still changes but nothing redraws.
                    adapter.notifyItemChanged(level)
                }
            }
        }
    }
}
