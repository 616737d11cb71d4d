/*
 * Handles focus changes on one sidebar row. It notifies the adapter's dispatcher and
 * onFocusChanged, then fades the title and icon between the focused color and the row's resting
 * color. It reports the item as selected when the row gains focus, and shows the selection
 * indicator only when the row is selected and unfocused. The resting color comes from
 * dpadFocusEnabled, which the adapter sets from the row's selected state at bind time.
 */
package app.home

import android.animation.ValueAnimator
import android.view.View
import com.renvalor.debridxtreamiptv.data.model.SidebarItem

internal class SidebarFocusListener(
    private val adapter: SidebarAdapter,
    private val item: SidebarItem,
    private val holder: SidebarViewHolder,
    private val dpadFocusEnabled: Boolean
) : View.OnFocusChangeListener {
    override fun onFocusChange(
        view: View,
        focused: Boolean
    ) {
        adapter.dispatcher(focused)
        adapter.onFocusChanged(view, item, focused)
        // Cyan while focused; light when selected, slate gray otherwise
        val startColor =
            if (focused) {
                if (dpadFocusEnabled) {
                    -1906448
                } else {
                    -10193781
                }
            } else {
                -16715521
            }
        val endColor =
            if (focused) {
                -16715521
            } else {
                if (dpadFocusEnabled) {
                    -1906448
                } else {
                    -10193781
                }
            }
        // The fade starts from the resting color when the row gains focus and from the focused
        // color when it loses focus. For example, a selected row losing focus fades from the
        // focused color to the selected color over 160 ms.
        val colorAnim =
            ValueAnimator
                .ofArgb(
                    startColor,
                    endColor
                ).apply {
                    duration = if (focused) 200L else 160L
                    interpolator = holder.interpolator
                    addUpdateListener { anim ->
                        val c = anim.getAnimatedValue() as Int
                        holder.titleView.setTextColor(c)
                        holder.iconView.setColorFilter(c)
                    }
                }
        colorAnim.start()
        // onItemSelected fires on every focus gain, including repeated focus on the same item.
        if (focused) {
            adapter.onItemSelected(item)
        }
        holder.selectionIndicator.visibility =
            if (focused) {
                View.INVISIBLE
            } else {
                if (dpadFocusEnabled) View.VISIBLE else View.INVISIBLE
            }
    }
}
