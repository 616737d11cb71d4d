/*
 * Click listener whose kind picks the action: kinds 0 and 1 open settings, kind 2 retries the
 * channel adapter, and any other value selects the favorites category.
 */
package app.guide2

import android.view.View
import app.live.SelectCategory

class PhoneClickHandler(
    private val fragment: LiveTvFragment,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> fragment.navigateTo("settings")
            1 -> fragment.navigateTo("settings")
            2 -> fragment.adapter.retry()
            else -> fragment.getLiveViewModel().send(SelectCategory("favorites"))
        }
    }
}
