package app.phone.browse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.debridxtream.tv.R

/** The phone browse's bar over the grid (the fragment's `chrome`): its filters chip. */
class BrowseChrome(val filtersChip: TextView)

/** The phone browse's state panel (the fragment's `states`): one message, with its actions, in [container] at a time. */
class BrowseStates(val container: ViewGroup) {
    var currentView: View? = null

    fun show(icon: Int, title: String, body: String, primary: Pair<String, () -> Any>, secondary: Pair<String, () -> Any>?) {
        currentView?.let { container.removeView(it) }
        val panel = LayoutInflater.from(container.context).inflate(R.layout.view_phone_browse_state, container, false)
        panel.findViewById<ImageView>(R.id.phone_state_icon).setImageResource(icon)
        panel.findViewById<TextView>(R.id.phone_state_title).text = title
        panel.findViewById<TextView>(R.id.phone_state_body).text = body
        for ((id, action) in listOf(R.id.phone_state_primary to primary, R.id.phone_state_secondary to secondary)) {
            panel.findViewById<TextView>(id).apply {
                visibility = if (action == null) View.GONE else View.VISIBLE
                text = action?.first
                setOnClickListener { action?.second?.invoke() }
            }
        }
        container.addView(panel)
        currentView = panel
    }
}
