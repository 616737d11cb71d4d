package app.series

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import binding.SummaryHolder

/**
 * One listener serves several screens. kind picks the branch and fixes what target must be; a
 * mismatched pair throws ClassCastException on the first key.
 */
class ViewKeyHandler(val target: Any, val kind: Int) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        when (kind) {
            0 -> {
                val seriesFragment = target as SeriesFragment
                // Only its ACTION_DOWN is consumed, so the matching ACTION_UP and every other key
                // keep their default handling.
                if (event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                    return false
                }
                val recyclerViewProxySelector = seriesFragment.focus
                var resultViewHolder =
                    (recyclerViewProxySelector.binding as SummaryHolder).recyclerView as RecyclerView
                // Posted so the focus change runs after the current key dispatch finishes, not
                // inside it.
                resultViewHolder.post(FocusActionRunnable(recyclerViewProxySelector, 6))
                return true
            }

            // Kinds 1 and up (the season, channel, VOD, home, live and panel keys) are split out as ViewKeyHandler2.
            else -> return false
        }
    }
}
