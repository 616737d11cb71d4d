/*
 * Click listener whose kind picks the action. Kind 0 plays the previewed channel or, with none,
 * selects the selected channel; kind 1 scrolls the EPG grid to now; others toast the title text.
 */
package app.guide

import android.view.View
import android.widget.Toast

class GuideClickListener(
    @JvmField val fragment: LiveTvGuideFragment,
    @JvmField val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val b = fragment
                val epgChannel = b.previewChannel
                if (epgChannel != null) {
                    b.playChannel(epgChannel)
                } else {
                    val firstChannel = b.selectedChannel
                    if (firstChannel != null) b.selectChannel(firstChannel, true)
                }
            }
            1 -> {
                val b = fragment
                // binding!! throws if a click arrives after the view binding is cleared.
                val binding = b.binding!!
                binding.epgGrid.scrollToNow(true)
            }
            else -> {
                val b = fragment
                val context = b.requireContext()
                val binding = b.binding!!
                Toast.makeText(context, binding.tvTitle.getText(), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
