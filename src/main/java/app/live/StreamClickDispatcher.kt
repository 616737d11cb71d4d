package app.live

import android.view.View
import com.renvalor.debridxtreamiptv.data.model.XtreamStream

/** A channel row's click: hands [stream] to [onClick] (the [mode] is the row layout's). */
class StreamClickDispatcher(
    private val onClick: (XtreamStream) -> Unit,
    private val stream: XtreamStream,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(view: View) = onClick.invoke(stream)
}
