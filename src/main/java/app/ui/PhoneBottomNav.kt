package app.ui

import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.debridxtream.tv.R

/**
 * The phone screens' bottom navigation: one tab per top-level screen, the current one tinted;
 * a tap hands the tab's name to [onSelect] (the screens pass it on to the shell's navigateToTab).
 */
object PhoneBottomNav {
    /** Tab names and their labels, in bar order. */
    val TABS = listOf("home" to R.string.nav_home, "movies" to R.string.nav_movies, "live" to R.string.nav_live,
        "search" to R.string.nav_search, "settings" to R.string.nav_settings)

    fun setup(bar: LinearLayout, inflater: LayoutInflater, selected: String, onSelect: (String) -> Unit) {
        bar.removeAllViews()
        for ((tab, label) in TABS) {
            val item = TextView(inflater.context)
            item.setText(label)
            item.gravity = Gravity.CENTER
            item.setPadding(0, 24, 0, 24)
            item.isSelected = tab == selected
            item.setTextColor(ContextCompat.getColor(bar.context,
                if (tab == selected) R.color.phone_cyan else R.color.phone_text_secondary))
            // The current tab stays put; the others switch the screen.
            if (tab != selected) item.setOnClickListener { onSelect(tab) }
            bar.addView(item, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
