package ui.settings.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.live.ChannelActionHandler
import com.renvalor.debridxtreamiptv.data.model.XtreamStream

/**
 * A row's focus listener under the name its caller uses; kind 3, the classic live list's
 * channel row: a focused row hands its stream and position to the focus handler.
 */
class EpisodeAdapter(
    private val handler: Any,
    private val item: Any,
    private val holder: RecyclerView.ViewHolder,
    private val kind: Int,
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) return
        val position = holder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) (handler as ChannelActionHandler).invoke(item as XtreamStream, position)
    }
}
