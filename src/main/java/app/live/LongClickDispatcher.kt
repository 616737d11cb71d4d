package app.live

import android.view.View
import com.renvalor.debridxtreamiptv.data.model.XtreamStream

/** A channel row's long press: hands [stream] to [onLongClick] and consumes the press. */
class LongClickDispatcher(
    private val onLongClick: (XtreamStream) -> Unit,
    private val stream: XtreamStream,
    private val mode: Int,
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        onLongClick.invoke(stream)
        return true
    }
}
