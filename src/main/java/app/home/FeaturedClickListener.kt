/*
 * Sends a featured-item click to the fragment's router: kind 1 starts playback, while kind 0 and
 * any other kind open the detail screen.
 */
package app.home

import android.view.View
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem

internal class FeaturedClickListener(private val host: HomePhoneFragment, private val item: FeaturedItem, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> host.router.openDetail(item)
            1 -> host.router.play(item)
            else -> host.router.openDetail(item)
        }
    }
}
