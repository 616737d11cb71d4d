package app.guide

import android.view.View
import androidx.core.content.ContextCompat
import com.debridxtream.tv.R

/** The preview tile's focus ring (split out of MultiFocusListener, where it was kind 11). */
class GuideFocusRing(private val target: LiveTvGuideFragment) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
                val fragment = target as app.guide.LiveTvGuideFragment
                // The thick ring shows only while the tile has focus. Clearing the foreground
                // removes it.
                fragment.binding!!.previewTile.foreground = if (hasFocus) {
                    ContextCompat.getDrawable(fragment.requireContext(), R.drawable.bg_epg_focus_ring_thick)
                } else {
                    null
                }
    }
}
