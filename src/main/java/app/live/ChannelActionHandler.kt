/*
 * Exposes two PlayerHolder actions as one two-argument function selected by kind. Kind 0 launches
 * the Intent with the activity options through the holder's launcher. Any other kind sends the
 * stream's id and position to the model as a ChannelFocusKey event.
 */
package app.live

import android.content.Intent
import androidx.core.app.ActivityOptionsCompat
import com.renvalor.debridxtreamiptv.data.model.XtreamStream

class ChannelActionHandler(
    private val viewModel: PlayerHolder,
    private val kind: Int,
) : Function2<Any?, Any?, Any?> {
    public override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            0 -> viewModel.launcher.launch(
                first as Intent,
                second as ActivityOptionsCompat,
            )
            else -> {
                val s = first as XtreamStream
                val p = second as Int
                // A stream without a stream_id sends no event, and the call still returns Unit.
                s.stream_id?.let {
                    viewModel.model().onEvent(
                        ChannelFocusKey(
                            streamId = it,
                            position = p,
                        ),
                    )
                }
            }
        }
        return Unit
    }
}
